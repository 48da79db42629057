/*
 * Records one origin cell and a list of target cells in static state. paint draws a line from the
 * centre of the origin cell to the centre of each target inside the game area. reset starts a new
 * set of lines for each storm, and addPoint adds its targets.
 */
package sk.minotra.jewelexplosion;

import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * The lightning of a spectrum jewel: lines from its cell to each cell it reaches.
 */
public class Storm {

	private static final int COLOR = 0xE0F0FF;

	private static int origin;

	private static int[] points = new int[Game.JEWELSCOUNT];

	private static int count;

	public static void reset(int pos) {
		origin = pos;
		// Old points stay in the array but are no longer counted.
		count = 0;
	}

	public static void addPoint(int pos) {
		// At most one point per board cell is kept; any further points are ignored.
		if (count < points.length) {
			points[count++] = pos;
		}
	}

	public static int getCount() {
		return count;
	}

	public static void paint(Graphics g, Rectangle gameArea) {
		int half = Jewel.BLOCKSIZE >> 1;
		// A cell's column is pos % JEWELSINROW and its row is pos / JEWELSINROW; adding half a
		// block moves from the cell's corner to its centre.
		int x0 = gameArea.x + (origin % Game.JEWELSINROW) * Jewel.BLOCKSIZE + half;
		int y0 = gameArea.y + (origin / Game.JEWELSINROW) * Jewel.BLOCKSIZE + half;
		g.setColor(COLOR);
		for (int i = 0; i < count; i++) {
			g.drawLine(x0, y0, gameArea.x + (points[i] % Game.JEWELSINROW) * Jewel.BLOCKSIZE + half, gameArea.y + (points[i] / Game.JEWELSINROW) * Jewel.BLOCKSIZE + half);
		}
	}
}
