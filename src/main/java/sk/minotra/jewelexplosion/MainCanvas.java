/*
 * Builds the game's single canvas, records the screen size, touch support and sound manager in
 * static fields, and starts on the language screen. The run loop schedules each update on the
 * event thread and then forces a paint. Every paint, key, pointer and visibility event is
 * forwarded to whichever IScreen is currently active. changeLastActiveScreen is the only way to
 * switch screens.
 */
package sk.minotra.jewelexplosion;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.screen.IScreen;
import sk.minotra.jewelexplosion.screen.ScreenLanguage;
import sk.minotra.jewelexplosion.util.Keys;

/**
 * Full-screen canvas that hands update, paint and input to the active screen. Update is posted to
 * the display's event thread, where paint and input run too, so a screen change never happens
 * mid-paint and serviceRepaints inside update paints at once.
 */
public class MainCanvas extends Canvas implements Runnable {

	public static int WIDTH;

	public static int HEIGHT;

	public static boolean touchActivated;

	public static Sounds soundManager;

	/**
	 * True while the application is hidden.
	 */
	public boolean interuptionIn = false;

	private static final int FRAME_TIME = 50;

	private IScreen lastActiveScreen;

	private volatile boolean running = true;

	private long lastUpdateTime;

	/**
	 * The update measures the milliseconds since the previous one, and the screen uses that figure
	 * to advance its state. The timestamp moves on even after stop, so no stale gap builds up.
	 */
	private Runnable updater = new Runnable() {
		public void run() {
			long now = System.currentTimeMillis();
			long lastRunLenght = now - lastUpdateTime;
			lastUpdateTime = now;
			if (running) {
				lastActiveScreen.update(lastRunLenght);
			}
		}
	};

	public MainCanvas() {
		setFullScreenMode(true);
		WIDTH = getWidth();
		HEIGHT = getHeight();
		touchActivated = hasPointerEvents();
		soundManager = new Sounds();
		Resources.initGraphicsDirs(WIDTH, HEIGHT);
		changeLastActiveScreen(new ScreenLanguage(this));
	}

	public void changeLastActiveScreen(IScreen next) {
		// The old screen hears afterHide before the new one gets beforeShow, and the field changes
		// only after that. Until then, input and paint still reach the old screen.
		if (lastActiveScreen != null) {
			lastActiveScreen.afterHide();
		}
		next.beforeShow();
		lastActiveScreen = next;
	}

	public void run() {
		// X.singleton must already be set; the MIDlet constructor sets it before startApp creates
		// this canvas.
		Display display = Display.getDisplay(X.singleton);
		lastUpdateTime = System.currentTimeMillis();
		while (running) {
			long start = System.currentTimeMillis();
			display.callSerially(updater);
			repaint();
			// serviceRepaints blocks until the queued paint is done, so each frame is drawn before
			// the loop sleeps.
			serviceRepaints();
			// The sleep fills out the 50 ms frame. A frame that took 30 ms sleeps 20, and one that
			// overran still sleeps 1 ms so other threads get to run.
			long sleep = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(sleep > 0 ? sleep : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	public void stop() {
		// The loop ends after its current pass. running is volatile because stop is called from
		// another thread.
		running = false;
	}

	protected void paint(Graphics g) {
		lastActiveScreen.paint(g);
	}

	public void keyPressed(int keyCode) {
		// Keys records the press first, so the screen already sees the key as held while it
		// handles it.
		Keys.keyPressed(keyCode);
		lastActiveScreen.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		// The screen still sees the key held while it handles the release.
		lastActiveScreen.keyReleased(keyCode);
		Keys.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		lastActiveScreen.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		lastActiveScreen.pointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y) {
		lastActiveScreen.pointerReleased(x, y);
	}

	protected void hideNotify() {
		// The flag is set before the screen is told, so beforeInteruption already sees the
		// application as hidden.
		interuptionIn = true;
		lastActiveScreen.beforeInteruption();
	}

	protected void showNotify() {
		lastActiveScreen.afterInteruption();
		// The flag is cleared only after afterInteruption, so the screen still sees itself as
		// hidden while it restores.
		interuptionIn = false;
	}
}
