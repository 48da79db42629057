/*
 * Stores the sound switch in a single record of its own store. save writes it and load reads it
 * back.
 */
package sk.minotra.jewelexplosion;

import javax.microedition.rms.RecordStore;

/**
 * The sound switch, 1 on and 0 off, in a record store of its own.
 */
public class SoundSettings {

	private static final String RMS_NAME = "sound";

	public static void save(int sound) {
		try {
			// Passing true creates the store if it is missing. The first save adds record 1, and
			// later saves overwrite it.
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			// The value is kept as one byte.
			byte[] data = { (byte) sound };
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("ERROR: " + RMS_NAME + " " + e);
		}
	}

	/**
	 * 1 (sound on) while nothing is stored.
	 */
	public static int load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, false);
			int sound = rs.getRecord(1)[0];
			rs.closeRecordStore();
			return sound;
		} catch (Exception e) {
			// Any failure, a missing store included, yields 1.
			return 1;
		}
	}
}
