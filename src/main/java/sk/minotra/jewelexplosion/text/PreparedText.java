/*
 * Wraps text into a Vector of lines, measured in either a system Font or a GFont depending on
 * which constructor was used. prepareText must run before drawText or getTextHeight, and the line
 * height plus the correction sets the spacing of both. drawText draws inside a rectangle with a
 * vertical offset so that long text can scroll.
 */
package sk.minotra.jewelexplosion.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * Text wrapped into lines of a given width, in the system font or a bitmap font.
 */
public class PreparedText {

	private Font font;

	private GFont gFont;

	/**
	 * This colour is used only with the system font; a GFont draws its glyphs as they are in the
	 * image.
	 */
	private int fontColor;

	private int lineHeightCorrection;

	private Vector lines = new Vector();

	public PreparedText(Font font) {
		this.font = font;
	}

	public PreparedText(GFont gFont) {
		this.gFont = gFont;
	}

	public void setFontColor(int color) {
		fontColor = color;
	}

	public void setLineHeightCorrection(int correction) {
		lineHeightCorrection = correction;
	}

	private int textWidth(String text) {
		return font != null ? font.stringWidth(text) : gFont.stringWidth(text.toCharArray());
	}

	private int getLineHeight() {
		return (font != null ? font.getHeight() : gFont.getHeight()) + lineHeightCorrection;
	}

	public int getTextHeight() {
		// For example, 3 lines at a font height of 12 with a correction of 2 give 42.
		return lines.size() * getLineHeight();
	}

	/**
	 * Splits at '\n' and wraps words to width. A word wider than width stands on a line of its own.
	 */
	public void prepareText(String text, int width) {
		lines.removeAllElements();
		int start = 0;
		// Using <= makes empty text give one empty line, and text ending in '\n' gives a final
		// empty line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = "";
			int wordStart = start;
			while (wordStart < end) {
				int wordEnd = text.indexOf(' ', wordStart);
				// A space after the end of the paragraph belongs to a later one, so the word is
				// cut off at end.
				if (wordEnd < 0 || wordEnd > end) {
					wordEnd = end;
				}
				String word = text.substring(wordStart, wordEnd);
				String joined = line.length() == 0 ? word : line + " " + word;
				// For example, with "ab cd" and a width that fits only "ab", the word "cd" begins
				// a new line and the lines are "ab" and "cd". A first word is always taken, which
				// is why an over-wide word stands alone.
				if (line.length() > 0 && textWidth(joined) > width) {
					lines.addElement(line);
					line = word;
				} else {
					line = joined;
				}
				// Skipping past the space means two spaces in a row give an empty word, which
				// joins the line as an extra space.
				wordStart = wordEnd + 1;
			}
			lines.addElement(line);
			start = end + 1;
		}
	}

	/**
	 * Draws the lines inside rect, the first at rect.y - offsetY. The horizontal part of the anchor
	 * places each line.
	 */
	public void drawText(Graphics g, Rectangle rect, int offsetY, int anchor) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// clipRect only narrows the caller's clip. The clip saved above is put back at the end, so
		// later drawing is unaffected.
		g.clipRect(rect.x, rect.y, rect.width, rect.height);
		int x = rect.x;
		int hAnchor = Graphics.LEFT;
		if ((anchor & Graphics.HCENTER) != 0) {
			x = rect.getCenterX();
			hAnchor = Graphics.HCENTER;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x = rect.getRight();
			hAnchor = Graphics.RIGHT;
		}
		if (font != null) {
			g.setFont(font);
			g.setColor(fontColor);
		}
		// A positive offsetY moves the lines up, and the clip hides anything above the rectangle.
		int y = rect.y - offsetY;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (font != null) {
				g.drawString(line, x, y, hAnchor | Graphics.TOP);
			} else {
				gFont.drawString(g, line.toCharArray(), x, y, hAnchor | Graphics.TOP);
			}
			y += getLineHeight();
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
