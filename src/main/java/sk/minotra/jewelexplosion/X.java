/*
 * Serves as the application entry point. It exposes itself through singleton, shows the canvas and
 * starts the canvas's loop on its own thread. destroyApp stops that loop and the music, and
 * quitApp uses it before telling the host to end.
 */
package sk.minotra.jewelexplosion;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The host creates it and calls startApp; the first call builds the canvas and starts
 * its loop.
 */
public class X extends MIDlet {

	public static X singleton;

	private MainCanvas mainCanvas;

	public X() {
		singleton = this;
	}

	protected void startApp() {
		// The host may call startApp again after a pause. This guard keeps a second canvas and a
		// second loop thread from being built.
		if (mainCanvas == null) {
			mainCanvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(mainCanvas);
			new Thread(mainCanvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (mainCanvas != null) {
			mainCanvas.stop();
		}
		if (MainCanvas.soundManager != null) {
			MainCanvas.soundManager.Stop();
		}
	}

	public static void quitApp() {
		singleton.destroyApp(true);
		singleton.notifyDestroyed();
	}
}
