/*
 * Holds a mutable box in screen coordinates, with edge and centre helpers for layout and tap
 * tests.
 */
package sk.minotra.jewelexplosion.util;

/**
 * An area on the screen, used for layout and for hit tests of taps.
 */
public class Rectangle {

	public int x;

	public int y;

	public int width;

	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int x, int y) {
		// The right and bottom edges are outside: with x 0 and width 10, x 9 is inside and x 10 is
		// not.
		return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}

	public int getBottom() {
		return y + height;
	}

	public int getRight() {
		return x + width;
	}

	public int getCenterX() {
		// Odd sizes round the centre down.
		return x + (width >> 1);
	}

	public int getCenterY() {
		return y + (height >> 1);
	}
}
