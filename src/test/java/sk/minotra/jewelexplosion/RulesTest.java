/*
 * Checks the game's rules by loading chosen boards and advancing the game with explicit update
 * calls: matches and the bonuses they leave, bonus effects, cascades, move detection and blocks.
 * It also checks the score table, loading from record stores, key codes, the bitmap font, line
 * wrapping and each language's texts. Cells are numbered row by row on a board 8 wide, from 0 at
 * the top left to 63 at the bottom right.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.powV2.PowV2LocalScores;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.rms.RMSConnect;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;

/**
 * The rules the screens rest on. The loop is stopped, so the game moves only by the updates a test
 * runs.
 */
public class RulesTest extends MidletTest {

	/**
	 * English main texts are loaded once; everyLanguageHasItsTexts sets English back afterwards,
	 * so other tests see the same texts.
	 */
	@BeforeClass
	public static void stopLoop() {
		run(() -> {
			canvas.stop();
			Resources.initLangDirs("en");
			Resources.loadText(Resources.TEXT_MAIN);
		});
	}

	/**
	 * A board of base with colour 5 on cells, loaded as a ready game of mode.
	 */
	private static void load(int mode, int[] base, int selector, int[] bonuses, int... cells) {
		// base is changed in place, so callers pass a fresh board() or a clone. The game gets
		// score 0, the values 100000 and 120000, and the given selector.
		startGame(mode);
		for (int i = 0; i < cells.length; i++)
			base[cells[i]] = 5;
		loadBoard(mode, base, bonuses, null, 0, 100000, 120000, selector);
	}

	/**
	 * Swaps by keys and updates until the swap is resolved.
	 */
	private static void swapNow(int direction) {
		swap(direction);
		run(() -> {
			// At most 20 updates of 60 while status is 3; the cap keeps a swap that never resolves
			// from looping forever.
			for (int i = 0; i < 20 && game("status") == 3; i++)
				RMSObjects.game.update(60);
		});
	}

	private static void settle() {
		run(() -> {
			// Up to 2000 updates let falls and cascades finish, stopping at status 2 or game over.
			for (int i = 0; i < 2000 && game("status") != 2 && !RMSObjects.game.isGameOver(); i++)
				RMSObjects.game.update(60);
		});
	}

	private static void assertDestroyed(boolean destroyed, int... cells) {
		for (int i = 0; i < cells.length; i++)
			assertEquals("cell " + cells[i], destroyed, jewel(cells[i]).getResource() == Jewel.RES_FADE);
	}

	@Test
	public void matchesAndTheBonusesTheyLeave() {
		// a row of three
		load(Game.MODE_ENDLESS, board(), 50, null, 56, 57, 50);
		swapNow(DOWN);
		// Only the row fades; 50, now holding 58's old jewel, and the neighbours 48, 49 and 59
		// stay.
		assertDestroyed(true, 56, 57, 58);
		assertDestroyed(false, 48, 49, 50, 59);
		// a column of three
		load(Game.MODE_ENDLESS, board(), 22, null, 7, 15, 22);
		// 7 and 15 head column 7, and 22 moved right into 23 completes it.
		swapNow(RIGHT);
		assertDestroyed(true, 7, 15, 23);
		assertDestroyed(false, 22, 31);
		// four leave a bomb on the moved jewel, five a spectrum jewel
		load(Game.MODE_ENDLESS, board(), 50, null, 56, 57, 59, 50);
		swapNow(DOWN);
		assertDestroyed(true, 56, 57, 59);
		assertEquals(Jewel.BONUS_BOMB, jewel(58).getBonus());
		// Adding 60 makes five, leaving a spectrum jewel on 58.
		load(Game.MODE_ENDLESS, board(), 50, null, 56, 57, 59, 60, 50);
		swapNow(DOWN);
		assertDestroyed(true, 56, 57, 59, 60);
		assertEquals(Jewel.BONUS_SPECTRUM, jewel(58).getBonus());
		// a row and a column at once leave a cross
		load(Game.MODE_ENDLESS, board(), 59, null, 56, 57, 42, 50, 59);
		swapNow(LEFT);
		assertDestroyed(true, 56, 57, 42, 50);
		assertEquals(Jewel.BONUS_CROSS, jewel(58).getBonus());
		assertDestroyed(false, 58);
		// a cross at the left end of a row of five, and at the top of a column of five
		load(Game.MODE_ENDLESS, board(), 32, null, 32, 41, 42, 43, 44, 48, 56);
		swapNow(DOWN);
		assertEquals(Jewel.BONUS_CROSS, jewel(40).getBonus());
		assertEquals(Jewel.BONUS_SPECTRUM, jewel(41).getBonus());
		assertEquals(Jewel.BONUS_NONE, jewel(39).getBonus());
		int[] colors = board();
		// 11 is set to 4 so it differs from colour 5. 10 moved right into 11 meets 12 and 13, and
		// 19, 27, 35 and 43 below.
		colors[11] = 4;
		load(Game.MODE_ENDLESS, colors, 10, null, 10, 12, 13, 19, 27, 35, 43);
		swapNow(RIGHT);
		assertEquals(Jewel.BONUS_CROSS, jewel(11).getBonus());
		assertEquals(Jewel.BONUS_SPECTRUM, jewel(19).getBonus());
	}

	@Test
	public void bonusesFire() {
		// a bomb on the left edge clears its 3x3 without wrapping into the row before
		int[] bonuses = new int[Game.JEWELSCOUNT];
		bonuses[8] = Jewel.BONUS_BOMB;
		load(Game.MODE_ENDLESS, board(), 25, bonuses, 8, 16, 25);
		swapNow(LEFT);
		// The column 8, 16, 24 matches, and the bomb on 8 adds 0, 1, 9 and 17; 7, 15 and 23, ends
		// of the rows before, stay.
		assertDestroyed(true, 0, 1, 9, 17, 8, 16, 24);
		assertDestroyed(false, 7, 15, 23, 2, 10, 18);
		// Flame frames are per cell: 9 is inside the blast, 15 gives -1.
		assertTrue(Flame.getFrame(9) >= 0);
		assertEquals(-1, Flame.getFrame(15));
		// a spectrum jewel clears the colour it is swapped with
		bonuses = new int[Game.JEWELSCOUNT];
		bonuses[27] = Jewel.BONUS_SPECTRUM;
		load(Game.MODE_ENDLESS, board(), 27, bonuses);
		swapNow(RIGHT);
		// After the swap, 27 holds 28's old jewel, and the spectrum jewel is on 28.
		int color = jewel(27).getColor();
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			assertEquals("cell " + pos, pos == 28 || jewel(pos).getColor() == color, jewel(pos).getResource() == Jewel.RES_FADE);
		assertEquals(16, Storm.getCount());
		// two spectrum jewels swapped clear the board
		bonuses[28] = Jewel.BONUS_SPECTRUM;
		load(Game.MODE_ENDLESS, board(), 27, bonuses);
		swapNow(RIGHT);
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			assertDestroyed(true, pos);
		// a cross clears its row and column
		bonuses = new int[Game.JEWELSCOUNT];
		bonuses[59] = Jewel.BONUS_CROSS;
		// The cross on 59, row 7 column 3, matches with 60 and with 50 moved into 58; 0, 10 and 50
		// lie off both lines.
		load(Game.MODE_ENDLESS, board(), 50, bonuses, 59, 60, 50);
		swapNow(DOWN);
		for (int i = 0; i < Game.JEWELSINROW; i++)
			assertDestroyed(true, 56 + i, 3 + i * Game.JEWELSINROW);
		assertDestroyed(false, 0, 10, 50);
	}

	@Test
	public void cascadesRaiseTheMultiplierAndTheTurnResetsIt() {
		int[] colors = board();
		// 51 moved down into 59 matches 57 to 59. 49 and 50 then fall to 57 and 58 beside 56, all
		// colour 6, for a second match worth 18.
		colors[49] = colors[50] = colors[56] = 6;
		load(Game.MODE_ENDLESS, colors, 51, null, 57, 58, 51);
		swapNow(DOWN);
		settle();
		// three at 5 points, then the fallen row of three at 6
		assertTrue(RMSObjects.game.getScore() >= 33);
		assertEquals(1, game("multiplicator"));
	}

	@Test
	public void movesCountedOrNone() {
		// (2 * row + column) % 5 leaves no move
		int[] none = new int[Game.JEWELSCOUNT];
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++)
			none[pos] = (2 * (pos / 8) + pos % 8) % 5;
		// On the plain board the failed swap settles in status 2 with a hint found, so moves
		// exist.
		load(Game.MODE_ACTION, board(), 0, null);
		swapNow(RIGHT);
		settle();
		assertEquals(2, game("status"));
		assertTrue(game("hint") >= 0);

		// clone, because load writes into the array; either game over or status 7 is accepted, as
		// long as the message says no more moves.
		load(Game.MODE_ACTION, none.clone(), 0, null);
		swapNow(RIGHT);
		settle();
		assertTrue(RMSObjects.game.isGameOver() || game("status") == 7);
		assertEquals(Resources.TEXT_NOMOREMOVES, RMSObjects.game.getGameOverMessage());
		// endless shuffles instead of ending
		load(Game.MODE_ENDLESS, none.clone(), 0, null);
		swapNow(RIGHT);
		update(10);
		assertNotEquals(7, game("status"));
		assertFalse(RMSObjects.game.isGameOver());
	}

	@Test
	public void blockLoweredByOneAndLevelDoneAtZero() {
		int[] colors = board();
		int[] blocks = new int[Game.JEWELSCOUNT];
		// Values 2, 1 and 1 under the match: one match lowers each by one, leaving 56 at 1 and a
		// single block.
		blocks[56] = 2;
		blocks[57] = blocks[58] = 1;
		startGame(Game.MODE_BLOCKS);
		colors[56] = colors[57] = colors[50] = 5;
		loadBoard(Game.MODE_BLOCKS, colors, null, blocks, 0, 100000, 240000, 50);
		swapNow(DOWN);
		assertEquals(1, Block.getValue(56));
		assertEquals(0, Block.getValue(57));
		assertEquals(1, Block.count());
		blocks[56] = 1;
		loadBoard(Game.MODE_BLOCKS, colors, null, blocks, 0, 100000, 240000, 50);
		swapNow(DOWN);
		settle();
		// With every block at 1, the same match clears them all; either the done flag or status 6
		// is accepted.
		assertTrue(RMSObjects.game.isLevelDone() || game("status") == 6);
	}

	@Test
	public void scoreTableKeepsTheTenBestInOrder() {
		PowV2LocalScores table = new PowV2LocalScores();
		int[] scores = { 500, 100, 900, 300, 700, 1100, 200, 800, 1000, 400, 600, 50 };
		// The loop runs one past the array; the extra item goes to game 3 with 10 points, checking
		// that tables are per game.
		for (int i = 0; i <= scores.length; i++) {
			PowV2ScoreItem item = new PowV2ScoreItem();
			item.powGameId = i < scores.length ? 2 : 3;
			item.scoreValue = i < scores.length ? scores[i] : 10;
			table.insertScoreItem(item, true);
		}
		// Of twelve scores for game 2, the ten best remain, 1100 down to 200, in descending order;
		// 100 and 50 are dropped.
		Vector best = table.getScoresForGame(2);
		assertEquals(10, best.size());
		for (int i = 0; i < 10; i++)
			assertEquals(1100 - 100 * i, ((PowV2ScoreItem) best.elementAt(i)).scoreValue);
		assertEquals(1, table.getScoresForGame(3).size());
	}

	@Test
	public void loadOfAMissingStoreIsFalseAndChangesNothing() {
		PowV2LocalScores table = new PowV2LocalScores();
		table.userName = "KEEP";
		// A store never created loads as false and leaves userName as it was.
		assertFalse(new RMSConnect("missing", table).load());
		assertEquals("KEEP", table.userName);
	}

	@Test
	public void theDefaultGameRecordLoads() {
		startGame(Game.MODE_BLOCKS);
		RMSConnect store = new RMSConnect("default", RMSObjects.game);
		// Creating and then loading gives the default record: status 0, mode BLOCKS, level 1 and
		// no blocks; the store is deleted after.
		store.create();
		assertTrue(store.load());
		store.delete();
		assertEquals(0, game("status"));
		assertEquals(Game.MODE_BLOCKS, RMSObjects.game.getMode());
		assertEquals(1, RMSObjects.game.getLevel());
		assertEquals(0, Block.count());
	}

	@Test
	public void keysGenerateActionsFromDeviceKeypadAndTapCodes() {
		// Each row holds three codes for actions 1 to 5: a device code, a keypad digit code and a
		// tap code.
		int[][] codes = { { -1, 50, 9 }, { -2, 56, 15 }, { -3, 52, 11 }, { -4, 54, 13 }, { -5, 53, 12 } };
		for (int action = 1; action <= 5; action++) {
			for (int i = 0; i < 3; i++)
				assertTrue(Keys.isActionGeneratedByKey(action, codes[action - 1][i]));
			// codes[action % 5][0] is the next action's device code, wrapping from 5 to row 0, and
			// must not give this action.
			assertFalse(Keys.isActionGeneratedByKey(action, codes[action % 5][0]));
		}
		// -6 and -7 are the left and right soft keys.
		assertTrue(Keys.isFKLeftCode(-6) && Keys.isFKRightCode(-7) && !Keys.isFKLeftCode(-7));
		// 15 is action 2's tap code, so action 2 alone is pressed until the release.
		Keys.keyPressed(15);
		assertTrue(Keys.isActionPressed(2) && !Keys.isActionPressed(1));
		Keys.keyReleased(15);
		assertFalse(Keys.isActionPressed(2));
	}

	/**
	 * A white strip: glyph A 4 px, B 6 px, 4 px high.
	 */
	private static GFont font() {
		return new GFont(Image.createImage(10, 4), new char[] { 'A', 'B' }, new short[] { 4, 6 }, (short) 0, (short) 4);
	}

	@Test
	public void bitmapFontMeasuresAndAnchors() {
		GFont font = font();
		// A and B give 10, so the ? that is not in the font still adds 4, for 14.
		assertEquals(14, font.stringWidth("A?B".toCharArray()));
		Image img = Image.createImage(40, 20);
		run(() -> {
			Graphics g = img.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 40, 20);
			// AB is 10 by 4: centred on 20, 10 it covers x 15 to 24 and y 8 to 11; anchored
			// right-bottom at 40, 20 it covers x 30 to 39 and y 16 to 19.
			font.drawString(g, "AB".toCharArray(), 20, 10, Graphics.HCENTER | Graphics.VCENTER);
			font.drawString(g, "AB".toCharArray(), 40, 20, Graphics.RIGHT | Graphics.BOTTOM);
		});
		assertEquals(0xFFFFFF, rgb(img, 15, 8));
		assertEquals(0xFFFFFF, rgb(img, 24, 11));
		assertEquals(0, rgb(img, 14, 8));
		assertEquals(0, rgb(img, 25, 11));
		// Point 20, 12 is just below the centred text, so it stays black.
		assertEquals(0, rgb(img, 20, 12));
		assertEquals(0xFFFFFF, rgb(img, 30, 16));
		assertEquals(0, rgb(img, 29, 16));
	}

	@Test
	public void preparedTextWrapsWordsAndLines() {
		PreparedText text = new PreparedText(font());
		// A space measures 4, so "AB AB" is 24 wide and fits width 24 but not 23; the newline
		// always starts a line.
		text.prepareText("AB AB AB\nB", 24);
		assertEquals("[AB AB, AB, B]", field(text, "lines").toString());
		text.setLineHeightCorrection(-1);
		// Three lines of 4 px, each corrected by -1, give 3 × 3 = 9.
		assertEquals(9, text.getTextHeight());
		text.prepareText("AB AB", 23);
		assertEquals("[AB, AB]", field(text, "lines").toString());
	}

	@Test
	public void everyLanguageHasItsTexts() {
		String[] codes = { "en", "de", "fr", "it", "es", "pt", "ru", "sk" };
		String[] levels = { "LEVEL", "LEVEL", "NIVEAU", "LIVELLO", "NIVEL", "NÍVEL", "Уровень", "ÚROVEŇ" };
		run(() -> {
			for (int i = 0; i < codes.length; i++) {
				Resources.initLangDirs(new String(codes[i]));
				Resources.loadText(Resources.TEXT_MAIN);
				assertEquals(levels[i], text(Resources.TEXT_LEVEL));
				// The identity check works because codes[i] is a literal; initLangDirs gets a new
				// String, so only its content can match. sysFont is on only for ru.
				assertEquals(codes[i] == "ru", Resources.sysFont);
			}
			Resources.initLangDirs("en");
			Resources.loadText(Resources.TEXT_MAIN);
		});
	}
}
