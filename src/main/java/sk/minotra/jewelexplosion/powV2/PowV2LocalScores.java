/*
 * Keeps the score lines of all games in one Vector, sorted highest first, along with the last name
 * entered. As an RMSHandler it writes the name, the item count and then each item's four fields.
 * load reads the same layout back, and setDefault writes an empty list in that layout.
 */
package sk.minotra.jewelexplosion.powV2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.jewelexplosion.rms.RMSHandler;

/**
 * The high scores of every game, kept highest first, and the last name entered.
 */
public class PowV2LocalScores implements RMSHandler {

	private static final int MAX_SCORES = 10;

	public String userName = "";

	private Vector items = new Vector();

	/**
	 * Inserts below the scores that are as high or higher. With keepBest the game keeps only its
	 * ten best.
	 */
	public void insertScoreItem(PowV2ScoreItem item, boolean keepBest) {
		int pos = 0;
		// The scan passes every score as high or higher, so a new score ties in below the equal
		// ones already listed.
		while (pos < items.size() && ((PowV2ScoreItem) items.elementAt(pos)).scoreValue >= item.scoreValue) {
			pos++;
		}
		items.insertElementAt(item, pos);
		if (keepBest) {
			// Only this game's scores are counted. Since items arrive one at a time, at most one
			// can be over the limit, and that is its lowest, the last one listed.
			Vector scores = getScoresForGame(item.powGameId);
			if (scores.size() > MAX_SCORES) {
				items.removeElement(scores.lastElement());
			}
		}
	}

	public Vector getScoresForGame(int game) {
		Vector scores = new Vector();
		for (int i = 0; i < items.size(); i++) {
			if (((PowV2ScoreItem) items.elementAt(i)).powGameId == game) {
				scores.addElement(items.elementAt(i));
			}
		}
		return scores;
	}

	public void load(DataInputStream dis, String rmsName) throws IOException {
		String name = dis.readUTF();
		int count = dis.readInt();
		Vector loaded = new Vector();
		for (int i = 0; i < count; i++) {
			PowV2ScoreItem item = new PowV2ScoreItem();
			item.powGameId = dis.readInt();
			item.scorePos = dis.readInt();
			item.scoreValue = dis.readInt();
			item.userName = dis.readUTF();
			loaded.addElement(item);
		}
		// Both fields are assigned only after the whole record has been read, so a read that fails
		// part way leaves the current table unchanged.
		userName = name;
		items = loaded;
	}

	public void save(DataOutputStream dos, String rmsName) throws IOException {
		dos.writeUTF(userName);
		dos.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			PowV2ScoreItem item = (PowV2ScoreItem) items.elementAt(i);
			dos.writeInt(item.powGameId);
			dos.writeInt(item.scorePos);
			dos.writeInt(item.scoreValue);
			dos.writeUTF(item.userName);
		}
	}

	public void setDefault(DataOutputStream dos, String rmsName) throws IOException {
		// This matches save's layout with an empty name and a count of 0, so load reads it back as
		// an empty table.
		dos.writeUTF("");
		dos.writeInt(0);
	}
}
