/*
 * Holds the shared game and score objects and a table of record store connections indexed by id.
 * Each connection is built on demand by createRMSConnect and dropped with freeRMSConnect.
 */
package sk.minotra.jewelexplosion;

import sk.minotra.jewelexplosion.powV2.PowV2LocalScores;
import sk.minotra.jewelexplosion.rms.RMSConnect;

/**
 * The game, the score table and their record stores: id 0 the scores, ids 1 to 5 the saved game
 * of modes 0 to 4.
 */
public class RMSObjects {

	public static Game game = new Game();

	public static PowV2LocalScores localScores = new PowV2LocalScores();

	public static RMSConnect[] rmsConnects = new RMSConnect[6];

	public static void createRMSConnect(int id) {
		if (id == 0) {
			rmsConnects[id] = new RMSConnect("scores", localScores);
		} else {
			// All five game slots share the single game handler; only the store name ("game" plus
			// the id) tells them apart.
			rmsConnects[id] = new RMSConnect("game" + id, game);
		}
	}

	public static void freeRMSConnect(int id) {
		rmsConnects[id] = null;
	}
}
