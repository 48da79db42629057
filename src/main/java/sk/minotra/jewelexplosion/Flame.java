/*
 * Keeps a frame counter per board cell in a shared static array. setFlame starts a cell at frame
 * 0, update moves every running flame on by one per call, and getFrame reads the counter for
 * painting.
 */
package sk.minotra.jewelexplosion;

/**
 * The flash on cells cleared by a bomb or a cross: frames 0 to 7, -1 where none runs.
 */
public class Flame {

	private static final int FRAMES = 8;

	private static int[] frames = new int[Game.JEWELSCOUNT];

	public static void reset() {
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++) {
			frames[pos] = -1;
		}
	}

	public static void setFlame(int pos) {
		frames[pos] = 0;
	}

	public static void update() {
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++) {
			// A flame lasts eight updates: after frame 7 the counter passes FRAMES and the cell
			// goes back to -1.
			if (frames[pos] >= 0 && ++frames[pos] >= FRAMES) {
				frames[pos] = -1;
			}
		}
	}

	public static int getFrame(int pos) {
		return frames[pos];
	}
}
