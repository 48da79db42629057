/*
 * Draws text from a single image strip of glyphs. The constructor precomputes each glyph's left
 * edge. stringWidth and drawString both look characters up by a linear search of chars and use the
 * same advance rule, so measured and drawn widths agree.
 */
package sk.minotra.jewelexplosion.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font: one strip of glyphs in the order of chars, glyph i widths[i] wide. A space, or a
 * character the font does not hold, advances spaceWidth.
 */
public class GFont {

	private Image img;

	private char[] chars;

	private short[] widths;

	/**
	 * Left edge of each glyph in the strip.
	 */
	private int[] offsets;

	private short spaceBetweenChars;

	private short spaceWidth;

	public GFont(Image img, char[] chars, short[] widths, short spaceBetweenChars, short spaceWidth) {
		this.img = img;
		this.chars = chars;
		this.widths = widths;
		this.spaceBetweenChars = spaceBetweenChars;
		this.spaceWidth = spaceWidth;
		offsets = new int[chars.length];
		// Each offset is a running sum of the earlier widths: widths {5, 7, 3} give offsets {0, 5,
		// 12}.
		for (int i = 1; i < chars.length; i++) {
			offsets[i] = offsets[i - 1] + widths[i - 1];
		}
	}

	/**
	 * Every glyph is as tall as the strip image.
	 */
	public int getHeight() {
		return img.getHeight();
	}

	private int indexOf(char ch) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ch) {
				return i;
			}
		}
		return -1;
	}

	private int charWidth(char ch) {
		int idx = indexOf(ch);
		return idx < 0 ? spaceWidth : widths[idx];
	}

	public int stringWidth(char[] text) {
		int width = 0;
		for (int i = 0; i < text.length; i++) {
			width += charWidth(text[i]) + spaceBetweenChars;
		}
		// A gap is added after every character, and then the last gap is removed. For "ab" with
		// widths 5 and 7 and a gap of 1, the width is 5 + 1 + 7 + 1 - 1 = 13. Empty text gives 0.
		return text.length > 0 ? width - spaceBetweenChars : 0;
	}

	/**
	 * The anchor places the whole line, as in Graphics.drawString.
	 */
	public void drawString(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			// RIGHT moves the start left by the full text width, and HCENTER by half of it; the
			// vertical flags work the same way with the strip height.
			x -= stringWidth(text);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(text) >> 1;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() >> 1;
		}
		for (int i = 0; i < text.length; i++) {
			int idx = indexOf(text[i]);
			// A character the font does not hold draws nothing but still advances the pen, as a
			// space does.
			if (idx >= 0) {
				g.drawRegion(img, offsets[idx], 0, widths[idx], getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += charWidth(text[i]) + spaceBetweenChars;
		}
	}
}
