/*
 * Lets RMSConnect move one object into and out of a record through data streams. setDefault must
 * write a record in the same layout that load reads, because a freshly created store is later
 * loaded from that record.
 */
package sk.minotra.jewelexplosion.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the one record of a record store.
 */
public interface RMSHandler {

	public void load(DataInputStream dis, String rmsName) throws IOException;

	public void save(DataOutputStream dos, String rmsName) throws IOException;

	public void setDefault(DataOutputStream dos, String rmsName) throws IOException;
}
