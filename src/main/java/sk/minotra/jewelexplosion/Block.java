/*
 * Keeps one block value per board cell in a static array that every caller shares.
 * createBlockShape lays out a level's blocks, destroy takes hits off them as jewels clear, and
 * count reports how many cells still hold one. setValue writes a cell directly.
 */
package sk.minotra.jewelexplosion;

/**
 * Blocks under the jewels in blocks mode, one value per cell: 0 none, 1 to 3 the hits it still
 * takes.
 */
public class Block {

	private static final int MAX_VALUE = 3;

	private static int[] values = new int[Game.JEWELSCOUNT];

	public static void reset() {
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++) {
			values[pos] = 0;
		}
	}

	/**
	 * Level 1 lays the two bottom rows at value 1. Each level adds a row, and every third level
	 * one more hit, up to the whole board and value 3.
	 */
	public static void createBlockShape(int level) {
		// Each level adds one more row of blocks. For example, level 4 gives rows 5 and value 1 +
		// 3 / 3 = 2, and level 7 gives value 3.
		int rows = Math.min(level + 1, Game.JEWELSINROW);
		int value = Math.min(1 + (level - 1) / 3, MAX_VALUE);
		// The reset must run first, so that cells above the new rows drop to 0 and no leftovers
		// from the last level remain.
		reset();
		// The fill starts rows * JEWELSINROW cells before the end of the array, so only the last
		// rows are covered.
		for (int pos = Game.JEWELSCOUNT - rows * Game.JEWELSINROW; pos < Game.JEWELSCOUNT; pos++) {
			values[pos] = value;
		}
	}

	/**
	 * A jewel destroyed on a block takes one hit off it.
	 */
	public static void destroy(int pos) {
		// A cell already at 0 stays at 0 and never goes negative.
		if (values[pos] > 0) {
			values[pos]--;
		}
	}

	public static int count() {
		int count = 0;
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++) {
			if (values[pos] > 0) {
				count++;
			}
		}
		return count;
	}

	public static int getValue(int pos) {
		return values[pos];
	}

	public static void setValue(int pos, int value) {
		values[pos] = value;
	}
}
