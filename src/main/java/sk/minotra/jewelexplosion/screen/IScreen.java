/*
 * Lists the calls MainCanvas makes to the active screen. afterHide on the old screen runs before
 * beforeShow on the new one. beforeInteruption and afterInteruption run when the canvas is hidden
 * and shown again, and update receives the milliseconds since the previous update.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown by MainCanvas. It gets update, paint and input while it is the active one.
 */
public interface IScreen {

	public void beforeShow();

	public void afterHide();

	public void beforeInteruption();

	public void afterInteruption();

	public void update(long lastRunLenght);

	public void paint(Graphics g);

	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);
}
