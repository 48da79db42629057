/*
 * Holds the fields of one score line, which PowV2LocalScores sorts and stores.
 */
package sk.minotra.jewelexplosion.powV2;

/**
 * One line of the score table.
 */
public class PowV2ScoreItem {

	public int powGameId;

	public int scorePos;

	public int scoreValue;

	public String userName;
}
