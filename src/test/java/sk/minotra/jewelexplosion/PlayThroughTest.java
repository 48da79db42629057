/*
 * Plays the running program through its screens with key presses, taps and raw pointer events,
 * then checks which screen is shown and reads its private fields. All tests share one running
 * program, and each starts wherever the previous one left the display, so most first call toMenu
 * or startGame to reach a known screen. Game state is read from RMSObjects.game and from the game
 * screen's status field. Screens are painted into images so their pixels can be compared. Waits
 * poll until the program's own loop has reached a state, instead of sleeping for a fixed time.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.jewelexplosion.screen.ScreenAbout;
import sk.minotra.jewelexplosion.screen.ScreenGame;
import sk.minotra.jewelexplosion.screen.ScreenGameMode;
import sk.minotra.jewelexplosion.screen.ScreenInstructions;
import sk.minotra.jewelexplosion.screen.ScreenLanguage;
import sk.minotra.jewelexplosion.screen.ScreenMenu;
import sk.minotra.jewelexplosion.screen.ScreenRealyQuit;
import sk.minotra.jewelexplosion.screen.ScreenScore;
import sk.minotra.jewelexplosion.screen.ScreenScoreAdd;
import sk.minotra.jewelexplosion.screen.ScreenSplash;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * One test a screen or feature, in the order a player meets them; the first sees the program as
 * it starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayThroughTest extends MidletTest {

	/** Menu items' centres (x 120) and the bottom-left corner. */
	private static final int PLAY = 110, INSTRUCTIONS = 140, SCORE = 170, ABOUT = 205, CORNER_X = 10, CORNER_Y = 305;

	/**
	 * The cast assumes the current screen has an int status field, so call this only while a game
	 * screen is shown.
	 */
	private static int status() {
		return (Integer) field(screen(), "status");
	}

	/**
	 * A fresh menu with nothing selected gives a known start, whatever the previous test left on
	 * the display.
	 */
	private static void toMenu() {
		show(new ScreenMenu(canvas, ScreenMenu.COMP_ID_NONE));
	}

	/**
	 * Presses each key and checks the screen's field after it.
	 */
	private static void pressEach(int[] keys, String name, int[] expected) {
		// keys and expected pair by index; each value is checked right after its own key, so the
		// arrays must be the same length.
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(expected[i], field(screen(), name));
		}
	}

	/**
	 * The host shows next, as on a call; its show event queues the hide event, run after it.
	 */
	private static void interrupt(Displayable next) {
		// The Display is set directly and not through the canvas, as another application taking
		// the screen would do.
		Display.getDisplay(X.singleton).setCurrent(next);
		// Waiting until next is current ensures its show event has been delivered before the next
		// step.
		waitFor(() -> Display.getDisplay(X.singleton).getCurrent() == next);
		// The empty task is a barrier: it returns only after the events queued before it have run.
		run(() -> {
		});
	}

	/**
	 * Language cells form a two-column grid: from 0, RIGHT gives 1, DOWN 3, LEFT 2, UP 0, and
	 * RIGHT from the right column stays at 1 instead of wrapping. FIRE on cell 1 loads texts whose
	 * "no" reads NEIN.
	 */
	@Test
	public void t01StartPicksLanguageThenLogoSplashMenu() {
		assertTrue(screen() instanceof ScreenLanguage);
		pressEach(new int[] { RIGHT, DOWN, LEFT, UP, RIGHT, RIGHT }, "selectedCompId", new int[] { 1, 3, 2, 0, 1, 1 });
		press(FIRE);
		assertTrue(screen() instanceof ScreenSplash);
		assertEquals("NEIN", text(Resources.TEXT_MAIN_NO));
		paint();
		// The splash advances through stages held in mode; this FIRE reaches 2 and the next one
		// opens the menu.
		press(FIRE);
		assertEquals(2, field(screen(), "mode"));
		press(FIRE);
		assertTrue(screen() instanceof ScreenMenu);
	}

	@Test
	public void t02MenuOpensEachItemAndBack() {
		toMenu();
		Image menu = paint();
		// the frame centred: its left edge at 20, the background left of it
		assertEquals(0x78285A, rgb(menu, 25, 65));
		assertEquals(0x3C1432, rgb(menu, 15, 65));
		// Items and screens pair by index: a tap at x 120 opens the matching screen, and the right
		// soft key returns.
		int[] items = { PLAY, INSTRUCTIONS, SCORE, ABOUT };
		Class<?>[] screens = { ScreenGameMode.class, ScreenInstructions.class, ScreenScore.class, ScreenAbout.class };
		for (int i = 0; i < items.length; i++) {
			tap(120, items[i]);
			assertEquals(screens[i], screen().getClass());
			paint();
			press(FK_RIGHT);
			assertTrue(screen() instanceof ScreenMenu);
		}
		// keys move over the held item, wrapping at both ends
		run(() -> canvas.pointerPressed(120, PLAY));
		// Holding the pointer on PLAY selects it, so UP wraps to ABOUT, and DOWN wraps back to
		// PLAY and then moves to INSTRUCTIONS.
		pressEach(new int[] { UP, DOWN, DOWN }, "selectedCompId", new int[] { ScreenMenu.COMP_ID_ABOUT, ScreenMenu.COMP_ID_PLAY, ScreenMenu.COMP_ID_INSTRUCTIONS });
		// The release is at PLAY's position yet opens instructions, because it acts on the item
		// the keys selected.
		run(() -> canvas.pointerReleased(120, PLAY));
		assertTrue(screen() instanceof ScreenInstructions);
		// back with nothing selected, a key selects play
		press(FK_RIGHT);
		// From COMP_ID_NONE, the first DOWN selects PLAY.
		pressEach(new int[] { DOWN, DOWN }, "selectedCompId", new int[] { ScreenMenu.COMP_ID_PLAY, ScreenMenu.COMP_ID_INSTRUCTIONS });
	}

	/**
	 * On the menu the right soft key asks whether to quit; on that question it means no and gives
	 * back a menu with nothing selected.
	 */
	@Test
	public void t03QuitAsksAndNoReturns() {
		toMenu();
		press(FK_RIGHT);
		assertTrue(screen() instanceof ScreenRealyQuit);
		paint();
		press(FK_RIGHT);
		assertTrue(screen() instanceof ScreenMenu);
		assertEquals(ScreenMenu.COMP_ID_NONE, field(screen(), "selectedCompId"));
	}

	@Test
	public void t04AboutShowsNameAndVersion() {
		toMenu();
		tap(120, ABOUT);
		// preparedText is a static field of ScreenAbout, read after the tap has built it.
		PreparedText text = (PreparedText) field(ScreenAbout.class, "preparedText");
		assertEquals("[JEWELS, 1.0.0]", field(text, "lines").toString());
	}

	@Test
	public void t05InstructionsScrollToTheEnd() {
		toMenu();
		tap(120, INSTRUCTIONS);
		// Only the press is sent; while the key is held, scrolling continues on its own until
		// scrollDOWN clears at the end.
		run(() -> canvas.keyPressed(DOWN));
		waitFor(() -> !(Boolean) field(screen(), "scrollDOWN"));
		PreparedText text = (PreparedText) field(ScreenInstructions.class, "preparedText");
		// The last offset is the text height minus the visible height; end > 0 proves the text is
		// taller than its view.
		int end = text.getTextHeight() - ((Rectangle) field(screen(), "rectText")).height;
		assertTrue(end > 0);
		assertEquals(end, field(screen(), "textOffsetY"));
		// Holding the key 300 ms longer checks that the offset stays at end and does not run past
		// it.
		long later = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > later);
		run(() -> canvas.keyReleased(DOWN));
		assertEquals(end, field(screen(), "textOffsetY"));
	}

	@Test
	public void t06ModeChoiceWrapsAndStartsTheMode() {
		toMenu();
		tap(120, PLAY);
		// Modes wrap: LEFT from 0 gives 4, and RIGHT then gives 0 and 1.
		pressEach(new int[] { LEFT, RIGHT, RIGHT }, "gameMode", new int[] { 4, 0, 1 });
		// a swipe on the picture after a tap on the speaker changes the mode and starts nothing
		tap(CORNER_X, CORNER_Y);
		tap(CORNER_X, CORNER_Y);
		// Press at x 100 and release at x 140 on one row is a rightward swipe, moving the mode
		// from 1 to 2.
		run(() -> {
			canvas.pointerPressed(100, 88);
			canvas.pointerReleased(140, 88);
		});
		assertEquals(2, field(screen(), "gameMode"));
		press(LEFT);
		// The shown name is compared with the loaded text, not with a fixed string.
		assertEquals(text(Resources.TEXT_MODE2_NAME), field(screen(), "modeText"));
		press(FIRE);
		assertTrue(screen() instanceof ScreenGame);
		assertEquals(Game.MODE_ACTION, RMSObjects.game.getMode());
		waitReady();
		paint();
	}

	@Test
	public void t07SwapMatchesOrSwapsBack() {
		startGame(Game.MODE_ENDLESS);
		int[] colors = board();
		// With colour 5 on 56, 57 and 50, moving 50 down into 58 makes a bottom row of three,
		// worth at least 15 from score 0.
		colors[56] = colors[57] = colors[50] = 5;
		loadBoard(Game.MODE_ENDLESS, colors, null, null, 0, 0, 4500, 50);
		swap(DOWN);
		waitReady();
		assertTrue(RMSObjects.game.getScore() >= 15);
		// No cell left fading shows that the match was cleared before the game was ready again.
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			assertNotEquals(Jewel.RES_FADE, jewel(pos).getResource());
		paint();

		// On the plain board, swapping right from cell 0 matches nothing, so status 3, the swap,
		// is followed by the jewels going back.
		loadBoard(Game.MODE_ENDLESS, board(), null, null, 0, 0, 4500, 0);
		swap(RIGHT);
		assertEquals(3, game("status"));
		waitReady();
		int[] after = new int[Game.JEWELSCOUNT];
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			after[pos] = jewel(pos).getColor();
		// Colours equal to the plain board and a score of 0 show the swap was undone and nothing
		// scored.
		assertTrue(Arrays.equals(board(), after));
		assertEquals(0, RMSObjects.game.getScore());
	}

	@Test
	public void t08EachModeEnds() {
		int[] colors = board();
		colors[56] = colors[57] = colors[50] = 5;
		// endless: the score goal done, the next level keeps the score
		startGame(Game.MODE_ENDLESS);
		// Score 100 and progress 4490 of 4500: the three-match adds at least 15 points and reaches
		// the goal.
		loadBoard(Game.MODE_ENDLESS, colors, null, null, 100, 4490, 4500, 50);
		swap(DOWN);
		// Status 2 is the end state; the left soft key then starts level 2, keeping the score.
		waitFor(() -> status() == 2);
		assertTrue(RMSObjects.game.isLevelDone());
		paint();
		press(FK_LEFT);
		assertEquals(2, RMSObjects.game.getLevel());
		assertTrue(RMSObjects.game.getScore() >= 115);

		// action: the clock runs out
		startGame(Game.MODE_ACTION);
		loadBoard(Game.MODE_ACTION, board(), null, null, 0, 100, 120000, 27);
		waitFor(() -> status() == 2);
		assertTrue(RMSObjects.game.isGameOver());
		assertEquals(Resources.TEXT_TIMEISUP, RMSObjects.game.getGameOverMessage());
		// no record: the record text is off, as in its blink's off phase
		int w = MainCanvas.WIDTH, h = MainCanvas.HEIGHT;
		// With no record, a paint with recordBlink at 5 must give exactly the same pixels as the
		// normal paint.
		Image[] shots = { Image.createImage(w, h), Image.createImage(w, h) };
		int[][] pixels = new int[2][w * h];
		// Both paints run as one task, so nothing changes between them; recordBlink is then set to
		// -1.
		run(() -> {
			screen().paint(shots[0].getGraphics());
			set(screen(), "recordBlink", 5);
			screen().paint(shots[1].getGraphics());
			set(screen(), "recordBlink", -1);
		});
		for (int i = 0; i < 2; i++)
			shots[i].getRGB(pixels[i], 0, w, 0, 0, w, h);
		assertTrue(Arrays.equals(pixels[0], pixels[1]));

		// escape: a destroyed escape gem counts
		int[] bonuses = new int[Game.JEWELSCOUNT];
		// Bonus arrays are indexed by cell like colours; the escape gem on 56 is one of the three
		// matched.
		bonuses[56] = Jewel.BONUS_ESCAPE;
		startGame(Game.MODE_ESCAPE);
		loadBoard(Game.MODE_ESCAPE, colors, bonuses, null, 0, 9000, 10000, 50);
		swap(DOWN);
		// progressSecondary counts collected gems, so reaching 1 shows the destroyed escape gem
		// was counted.
		waitFor(() -> game("progressSecondary") == 1);

		// fall: a fall gem on the bottom row drops off and counts
		bonuses[56] = Jewel.BONUS_NONE;
		bonuses[63] = Jewel.BONUS_FALL;
		startGame(Game.MODE_FALL);
		loadBoard(Game.MODE_FALL, colors, bonuses, null, 0, 200000, 240000, 50);
		swap(DOWN);
		waitFor(() -> game("progressSecondary") == 1);

		// blocks: the level is done when no block is left
		int[] blocks = new int[Game.JEWELSCOUNT];
		// Value 1 blocks under exactly the matched cells 56 to 58 mean one match removes them all.
		blocks[56] = blocks[57] = blocks[58] = 1;
		startGame(Game.MODE_BLOCKS);
		loadBoard(Game.MODE_BLOCKS, colors, null, blocks, 0, 200000, 240000, 50);
		swap(DOWN);
		waitFor(() -> status() == 2);
		assertTrue(RMSObjects.game.isLevelDone());
		assertEquals(0, Block.count());
		// the next level's info closes by its soft key
		press(FK_LEFT);
		// Status 4 is the next level's info; its left soft key returns to play, status 0.
		assertEquals(4, status());
		paint();
		press(FK_LEFT);
		assertEquals(0, status());
	}

	@Test
	public void t09HintShowsAMoveAndCostsTimeOncePerTurn() {
		startGame(Game.MODE_BLOCKS);
		// The failed swap ends the first turn, so the hints below are the new turn's first.
		loadBoard(Game.MODE_BLOCKS, board(), null, null, 0, 100000, 240000, 0);
		swap(RIGHT);
		waitReady();
		long[] progress = new long[3];
		// One task takes all three readings together, with both taps in between.
		run(() -> {
			progress[0] = game("progressMain");
			canvas.pointerPressed(CORNER_X, CORNER_Y);
			canvas.pointerReleased(CORNER_X, CORNER_Y);
			progress[1] = game("progressMain");
			canvas.pointerPressed(CORNER_X, CORNER_Y);
			canvas.pointerReleased(CORNER_X, CORNER_Y);
			progress[2] = game("progressMain");
		});
		// The first hint takes 2000 from progressMain, and a second in the same turn takes
		// nothing.
		assertEquals(2000, progress[0] - progress[1]);
		assertEquals(progress[1], progress[2]);
		assertTrue(game("hint") >= 0);
		// The selector is moved onto the hinted cell, and the static Game.bhint is set.
		assertEquals(game("hint"), game("selectorPos"));
		assertTrue(Game.bhint);
	}

	@Test
	public void t10InGameMenuSavesAndContinues() {
		startGame(Game.MODE_ENDLESS);
		// Score 40 lets the test check later that a continued game keeps it.
		loadBoard(Game.MODE_ENDLESS, board(), null, null, 40, 100, 4500, 27);
		press(FK_RIGHT);
		assertEquals(1, status());
		pressEach(new int[] { DOWN, DOWN, UP }, "selectedCompId", new int[] { 2, 3, 2 });
		// Store 1 already exists while the in-game menu is open, so the game has been saved by
		// then.
		assertTrue(RMSObjects.rmsConnects[1].isExist());
		paint();
		// The item at y 110 resumes; y 175 opens status 5, which the right soft key leaves; y 205
		// goes to the mode screen.
		tap(120, 110);
		assertEquals(0, status());
		press(FK_RIGHT);
		tap(120, 175);
		assertEquals(5, status());
		paint();
		press(FK_RIGHT);
		assertEquals(1, status());
		tap(120, 205);
		assertTrue(screen() instanceof ScreenGameMode);
		// Choosing the mode again with a saved game gives status 3; the corner tap continues it
		// with score 40 and the same board.
		press(FIRE);
		assertEquals(3, status());
		paint();
		tap(CORNER_X, CORNER_Y);
		assertEquals(0, status());
		assertEquals(40, RMSObjects.game.getScore());
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			assertEquals(board()[pos], jewel(pos).getColor());
		press(FK_RIGHT);
		// The item at y 140 restarts the game: status 0 and score 0.
		tap(120, 140);
		assertEquals(0, status());
		assertEquals(0, RMSObjects.game.getScore());
		// the left soft key keeps the saved game too
		press(FK_RIGHT);
		tap(120, 205);
		press(FIRE);
		press(FK_LEFT);
		assertEquals(0, status());
		// an action game of level 2 continues with level 2's time per jewel
		startGame(Game.MODE_ACTION);
		// The restart at level 2 is saved by opening the menu, and then a new ScreenGame of the
		// same mode is continued.
		run(() -> RMSObjects.game.restartGame(Game.MODE_ACTION, 2, 0));
		press(FK_RIGHT);
		show(new ScreenGame(canvas, Game.MODE_ACTION));
		press(FK_LEFT);
		assertEquals(2, RMSObjects.game.getLevel());
		// TIMEPERJEWEL is static, so its value shows that continuing applied level 2's setting.
		assertEquals(150, field(Game.class, "TIMEPERJEWEL"));
	}

	@Test
	public void t11GameOverNameEntryAndScoreTable() {
		startGame(Game.MODE_ACTION);
		// Score 5000 is kept as the clock runs out; store 2 has not been written yet.
		loadBoard(Game.MODE_ACTION, board(), null, null, 5000, 100, 120000, 27);
		waitFor(() -> status() == 2);
		assertFalse(RMSObjects.rmsConnects[2].isExist());
		press(FK_RIGHT);
		assertTrue(screen() instanceof ScreenScoreAdd);
		assertEquals("", field(screen(), "userName"));
		// selectedChar starts at 0 and RIGHT moves it to 1; after these keys the name is AB.
		pressEach(new int[] { FIRE, RIGHT, FIRE, FIRE, FK_RIGHT }, "selectedChar", new int[] { 0, 1, 1, 1, 1 });
		assertEquals("AB", field(screen(), "userName"));
		paint();
		// The left soft key opens the score table in the game's mode, with AB and 5000 in the
		// first row.
		press(FK_LEFT);
		assertTrue(screen() instanceof ScreenScore);
		assertEquals(Game.MODE_ACTION, field(screen(), "gameMode"));
		assertEquals("AB", ((String[]) field(screen(), "names"))[0]);
		assertEquals("5000", ((String[]) field(screen(), "scores"))[0]);
		// A new entry screen starts with the last name entered.
		show(new ScreenScoreAdd(canvas, Game.MODE_ACTION, 10));
		assertEquals("AB", field(screen(), "userName"));
	}

	@Test
	public void t12HighScoresSwitchModes() {
		toMenu();
		tap(120, SCORE);
		// RIGHT from 4 wraps to 1, so 0 is not among the table's modes.
		pressEach(new int[] { LEFT, RIGHT, RIGHT }, "gameMode", new int[] { 4, 1, 2 });
		String[] scores = (String[]) field(screen(), "scores");
		// Both the first and tenth rows are read, proving the table holds ten rows.
		assertEquals("1000", scores[0]);
		assertEquals("100", scores[9]);
		assertEquals("JB", ((String[]) field(screen(), "names"))[9]);
		paint();
	}

	@Test
	public void t13SoundSwitchIsKept() {
		toMenu();
		// The current state is read first, so the test works whichever way the sound starts.
		boolean on = MainCanvas.soundManager.IsSoundOn();
		tap(CORNER_X, CORNER_Y);
		assertEquals(!on, MainCanvas.soundManager.IsSoundOn());
		// load gives 1 for on and 0 for off, showing each tap is stored at once.
		assertEquals(on ? 0 : 1, SoundSettings.load());
		tap(CORNER_X, CORNER_Y);
		assertEquals(on ? 1 : 0, SoundSettings.load());
	}

	@Test
	public void t14InterruptionPausesTheGameAndKeepsTheSoundSwitch() {
		// An alert with no timeout stays shown until the test sets the canvas back.
		Alert call = new Alert("call");
		call.setTimeout(Alert.FOREVER);
		toMenu();
		// Sound is turned off first; no player after the return shows that returning does not
		// start sound.
		if (MainCanvas.soundManager.IsSoundOn())
			tap(CORNER_X, CORNER_Y);
		interrupt(call);
		interrupt(canvas);
		assertNull(field(MainCanvas.soundManager, "player"));

		// Sound is switched on again, so the second interruption happens with sound on.
		tap(CORNER_X, CORNER_Y);
		startGame(Game.MODE_ESCAPE);
		// Store 3 is empty before, and the interruption opens the in-game menu, status 1, and
		// saves into it.
		assertFalse(RMSObjects.rmsConnects[3].isExist());
		interrupt(call);
		assertEquals(1, status());
		assertTrue(RMSObjects.rmsConnects[3].isExist());
		assertNull(field(MainCanvas.soundManager, "player"));
		// Returning leaves the game paused in its menu.
		interrupt(canvas);
		assertEquals(1, status());
	}
}
