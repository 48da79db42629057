/*
 * Ties a record store name to a handler that turns the game data into one record's bytes and back
 * again. create writes the handler's defaults, save writes its current state, and load feeds the
 * record back to it. Failures are printed or returned as false rather than thrown.
 */
package sk.minotra.jewelexplosion.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record store holding one record, written and read by its handler.
 */
public class RMSConnect {

	private static final int RECORD_ID = 1;

	private String rmsName;

	private RMSHandler handler;

	public RMSConnect(String rmsName, RMSHandler handler) {
		this.rmsName = rmsName;
		this.handler = handler;
	}

	public boolean isExist() {
		// listRecordStores returns null when the MIDlet has no stores at all, which the loop
		// condition handles.
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(rmsName)) {
				return true;
			}
		}
		return false;
	}

	public void create() {
		write(true);
	}

	public void save() {
		write(false);
	}

	private void write(boolean asDefault) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			if (asDefault) {
				handler.setDefault(dos, rmsName);
			} else {
				handler.save(dos, rmsName);
			}
			dos.flush();
			// All the bytes are built before the store is opened, so a handler that fails never
			// opens or changes the store.
			byte[] data = bos.toByteArray();
			rs = RecordStore.openRecordStore(rmsName, true);
			if (rs.getNumRecords() == 0) {
				// In a fresh store the first record added gets id 1, which matches RECORD_ID;
				// after that the record is overwritten in place.
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(RECORD_ID, data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("ERROR: " + rmsName + " " + e);
		} finally {
			// The store is closed whether the write succeeded or not.
			close(rs);
		}
	}

	/**
	 * False when the store is missing or its record does not read.
	 */
	public boolean load() {
		RecordStore rs = null;
		try {
			// Passing false means a missing store throws instead of being created, and load
			// returns false. A handler that fails to read also gives false.
			rs = RecordStore.openRecordStore(rmsName, false);
			handler.load(new DataInputStream(new ByteArrayInputStream(rs.getRecord(RECORD_ID))), rmsName);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(rs);
		}
	}

	public void delete() {
		try {
			// Errors are ignored, so deleting a store that does not exist does nothing.
			RecordStore.deleteRecordStore(rmsName);
		} catch (Exception e) {
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
