/*
 * Provides a base for tests that run the real MIDlet in a headless emulator once per JVM. It
 * captures the canvas and then acts as the player would by calling canvas methods on the display's
 * event thread, so every step is in order with the loop's updates and paints. Reflection helpers
 * read private state such as the active screen and game fields. loadBoard feeds a board in the
 * save format to Game.load, and helpers for keys, taps, swaps and fixed updates drive play from
 * there.
 */
package sk.minotra.jewelexplosion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import sk.minotra.jewelexplosion.screen.IScreen;
import sk.minotra.jewelexplosion.screen.ScreenGame;

/**
 * Starts the MIDlet once, headless, as the host does, and drives it on the display's event thread
 * like the player's keys and taps.
 */
public abstract class MidletTest {

	protected static final int FK_LEFT = -6, FK_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	protected static MainCanvas canvas;

	@BeforeClass
	public static void startMidlet() {
		// The null check keeps the emulator from starting again for a second test class in the
		// same JVM, since the canvas is static.
		if (canvas == null) {
			// The arguments ask for in-memory record stores, the system class loader, a 240 by 320
			// device and the jad under target.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", "target/jewels.jad",
					"sk.minotra.jewelexplosion.X" });
			// Startup runs on the emulator's threads, so the test polls until the MIDlet exists
			// and has put its canvas on the display.
			waitFor(() -> X.singleton != null && Display.getDisplay(X.singleton).getCurrent() instanceof MainCanvas);
			canvas = (MainCanvas) Display.getDisplay(X.singleton).getCurrent();
		}
	}

	/**
	 * Runs r on the event thread, between the loop's updates, and rethrows what it throws.
	 */
	protected static void run(Runnable r) {
		// The array and latch carry the result back from the lambda; the calling thread blocks
		// until the event thread has run it.
		Throwable[] error = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(X.singleton).callSerially(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				error[0] = e;
			}
			done.countDown();
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("event thread did not run");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// RuntimeExceptions are thrown again unchanged, while Errors and checked exceptions are
		// wrapped in AssertionError, so a failure inside the lambda fails the test.
		if (error[0] instanceof RuntimeException)
			throw (RuntimeException) error[0];
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	protected static void waitFor(BooleanSupplier condition) {
		// The condition is polled every 20 ms for up to 20 seconds before the test times out.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void press(int key) {
		// Press and release go in one event-thread call, so no update falls between them and Keys
		// has the key cleared again afterwards.
		run(() -> {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
		});
	}

	protected static void tap(int x, int y) {
		run(() -> {
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		});
	}

	protected static void show(IScreen screen) {
		run(() -> canvas.changeLastActiveScreen(screen));
	}

	protected static IScreen screen() {
		// The active screen is read from the canvas's private field by reflection.
		return (IScreen) field(canvas, "lastActiveScreen");
	}

	/**
	 * Paints the shown screen into an image, so a fault in paint fails the test.
	 */
	protected static Image paint() {
		// The image has the device size recorded by MainCanvas, and painting runs on the event
		// thread just as a real paint does.
		Image img = Image.createImage(MainCanvas.WIDTH, MainCanvas.HEIGHT);
		run(() -> screen().paint(img.getGraphics()));
		return img;
	}

	protected static int rgb(Image img, int x, int y) {
		int[] pixel = new int[1];
		img.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte, so the result compares against plain 0xRRGGBB colours.
		return pixel[0] & 0xFFFFFF;
	}

	protected static String text(int index) {
		return Resources.resTexts[Resources.TEXT_MAIN].getHashedString(index);
	}

	protected static Object field(Object owner, String name) {
		try {
			// Passing a Class reads a static field, while any other owner reads the instance field
			// of its own class.
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void set(Object owner, String name, Object value) {
		try {
			// Only instance fields declared on the owner's own class can be set.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static long game(String name) {
		// Any numeric field of the game is read as a long, so int and long fields compare the same
		// way.
		return ((Number) field(RMSObjects.game, name)).longValue();
	}

	protected static Jewel jewel(int pos) {
		return ((Jewel[]) field(RMSObjects.game, "jewels"))[pos];
	}

	/**
	 * A board with no three in a row and many moves: colour (row / 2 + column) % 4.
	 */
	protected static int[] board() {
		int[] colors = new int[Game.JEWELSCOUNT];
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			colors[pos] = (pos / 16 + pos % 8) % 4;
		return colors;
	}

	/**
	 * Shows a new game of mode, as the mode choice does, declining a saved one.
	 */
	protected static void startGame(int mode) {
		show(new ScreenGame(canvas, mode));
		// A new game screen with a status of 3 is answered with the right soft key before the test
		// goes on.
		if ((Integer) field(screen(), "status") == 3)
			press(FK_RIGHT);
	}

	/**
	 * Loads a settled board of the running game through Game.load, in Game.save's format: ready,
	 * level 1, the selector on selector. bonuses and blocks may be null.
	 */
	protected static void loadBoard(int mode, int[] colors, int[] bonuses, int[] blocks, int score, long progressMain, long progressMainFinal, int selector) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(2);
			dos.writeInt(mode);
			dos.writeInt(1);
			dos.writeLong(0);
			dos.writeInt(score);
			dos.writeInt(1);
			dos.writeInt(0);
			dos.writeLong(progressMain);
			dos.writeLong(progressMainFinal);
			dos.writeInt(10);
			dos.writeInt(0);
			dos.writeInt(selector);
			dos.writeInt(0);
			dos.writeBoolean(false);
			dos.writeInt(5);
			dos.writeBoolean(false);
			dos.writeInt(4);
			for (int pos = 0; pos < Game.JEWELSCOUNT; pos++) {
				// Each cell writes twelve ints, with the colour fourth and the bonus eleventh,
				// followed by its block value.
				int[] jewel = { 0, 0, 0, colors[pos], 0, 0, 0, 0, 0, 0, bonuses == null ? 0 : bonuses[pos], 0 };
				for (int i = 0; i < jewel.length; i++)
					dos.writeInt(jewel[i]);
				dos.writeInt(blocks == null ? 0 : blocks[pos]);
			}
			byte[] data = bos.toByteArray();
			run(() -> {
				try {
					// The bytes are built on the test thread, but the load runs on the event
					// thread so that no update sees a half-loaded board.
					RMSObjects.game.load(new DataInputStream(new ByteArrayInputStream(data)), "");
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Swaps the jewel under the selector with its neighbour in direction, by keys.
	 */
	protected static void swap(int direction) {
		press(FIRE);
		// FIRE selects the jewel, and the direction key then picks its neighbour.
		press(direction);
	}

	/**
	 * Runs the game's own update n times at once, 60 ms each, with nothing in between.
	 */
	protected static void update(int n) {
		run(() -> {
			// All n updates run in a single event-thread call, so neither the loop's updater nor a
			// paint runs between them.
			for (int i = 0; i < n; i++)
				RMSObjects.game.update(60);
		});
	}

	protected static void waitReady() {
		// The wait ends when the game is at status 2, the game is over or the level is done.
		waitFor(() -> game("status") == 2 || RMSObjects.game.isGameOver() || RMSObjects.game.isLevelDone());
	}
}
