/*
 * Runs one level of an 8x8 match-three board whose cells sit in the jewels array in row-major
 * order, so cell pos is row pos / 8 and column pos % 8. A status value stepped by update drives
 * the level: the drop-in, the player's swap or swap-back, fading of matched runs, refilling from
 * above, and the falling-away end screens. Input methods move a selector and start swaps, and the
 * status handlers then check the swapped cells, destroy runs, refill columns and re-scan until the
 * board settles back to STATUS_READY. Five modes share this loop but differ in how progressMain (a
 * countdown or a score gauge) and progressSecondary (escape or fall gems collected) change and
 * when a level ends. restartGame must run before update, paint or load, because it creates the
 * Jewel objects and the board rectangle; load and save keep one fixed field order.
 */
package sk.minotra.jewelexplosion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.rms.RMSHandler;
import sk.minotra.jewelexplosion.util.Particles;
import sk.minotra.jewelexplosion.util.RandomNum;
import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * Implements RMSHandler through load, save and setDefault, which all write or read one record
 * layout.
 */
public class Game implements RMSHandler {

	/**
	 * Board side length. Several expressions use << 3 for the board's pixel size, which equals
	 * multiplying by this value only while it is 8.
	 */
	public static final int	JEWELSINROW	= 8;

	/**
	 * Number of cells; cell pos is row pos / JEWELSINROW and column pos % JEWELSINROW.
	 */
	public static final int	JEWELSCOUNT	= JEWELSINROW * JEWELSINROW;

	/**
	 * Endless: progressMain starts at zero and grows with score, and a board with no moves is
	 * reshuffled instead of ending the game.
	 */
	public static final int	MODE_ENDLESS	= 0;

	/**
	 * Action: progressMain starts half full, drains with time and refills by TIMEPERJEWEL per
	 * destroyed jewel.
	 */
	public static final int	MODE_ACTION	= 1;

	/**
	 * Escape: progressMain counts down only while the player acts, and each time it runs out the
	 * escape gems climb one row.
	 */
	public static final int	MODE_ESCAPE		= 2;

	/**
	 * Fall: fall gems that reach the bottom row leave the board and are counted in
	 * progressSecondary.
	 */
	public static final int	MODE_FALL		= 3;

	/**
	 * Blocks: the level ends once Block.count() reaches zero.
	 */
	public static final int	MODE_BLOCKS	= 4;

	/* Game status defines */
	private static final int	STATUS_INITLEVEL		= 0;

	/**
	 * Jewels are sliding into place; once the top row stops, destroyJewels looks for new runs.
	 */
	private static final int	STATUS_FALL			= 1;

	/**
	 * Waiting for input; entering it counts the possible moves.
	 */
	private static final int	STATUS_READY			= 2;

	/**
	 * The player's swap is animating; updateStatusSwap then checks both cells.
	 */
	private static final int	STATUS_SWAP			= 3;

	/**
	 * The swap made no run and the pair is sliding back.
	 */
	private static final int	STATUS_SWAPBACK		= 4;

	/**
	 * Matched jewels are fading; updateStatusDestroy refills their columns once every fade ends.
	 */
	private static final int	STATUS_DESTROY		= 5;

	/**
	 * Level won; setStatus drops every jewel and updateStatusFinishLevel waits for them to leave.
	 */
	private static final int	STATUS_LEVELDONE		= 6;

	/**
	 * Level lost; handled the same way as STATUS_LEVELDONE.
	 */
	private static final int	STATUS_GAMEOVER		= 7;

	/**
	 * Escape gems are moving up a row or the top one is flying off the board.
	 */
	private static final int	STATUS_ESCAPESWAP		= 8;

	/**
	 * Base points per jewel in addScoreAndTime.
	 */
	private static final int	SCOREPERJEWEL			= 5;

	/**
	 * Milliseconds added to progressMain per destroyed unit in MODE_ACTION and zero in the other
	 * modes. It is static and not saved, so load recomputes it through initLevelVariables.
	 */
	private static int		TIMEPERJEWEL;

	/* Jewels informations */
	private Jewel[]				jewels		= new Jewel[JEWELSCOUNT];

	/**
	 * One slot per column for a fall gem that has left the bottom row and is still animating away;
	 * updateJewels clears the slot.
	 */
	private Jewel[]					fallBonus	= new Jewel[JEWELSINROW];

	/**
	 * Cursor cell, 0 to 63.
	 */
	private int					selectorPos;

	/**
	 * Blinks 0 to 3 while a jewel is picked up and stays 1 otherwise; paint uses it modulo 2.
	 */
	private int					selectorFrame;

	/**
	 * Partner cell of the swap in progress.
	 */
	private int					swappedPos;

	/**
	 * True while a jewel is picked up, so the next move swaps instead of moving the cursor.
	 */
	private boolean				isDragged;

	/* Game variables */
	private int					status;

	/**
	 * Running total for the level, built by addScoreAndTime.
	 */
	private int					score;

	/**
	 * Cascade counter: starts at 1, grows each time a destroy step turns into a fall, and resets
	 * on STATUS_READY; it scales score and action time.
	 */
	private int					multiplicator;

	/**
	 * Pixel rectangle of the board, a square of 8 blocks on each side.
	 */
	public Rectangle			rectGameArea;

	/**
	 * Set when the end animation has finished; while it is set, update does nothing.
	 */
	private boolean			isFinishedScreen;

	/**
	 * Milliseconds not yet spent on a jewel animation step.
	 */
	public int					synchro;

	/**
	 * Number of colors in play, 4 to 7 by level.
	 */
	private int					totalColors;

	private int					gameMode;

	private int					gameLevel;

	/**
	 * Shared across games; set by the first showHint call, and paint draws the selector only while
	 * it is set.
	 */
	public static boolean		bhint			= false;

	/**
	 * Cell of one move found by getMovesCount, or -1 when none was found.
	 */
	public int					hint;

	/**
	 * Whether the hint cost has already been charged in the current STATUS_READY.
	 */
	private boolean			penalty;

	/**
	 * Play time in milliseconds.
	 */
	private long				timeElapsed;

	/**
	 * Set on entering STATUS_READY and cleared by swapEscapeGems, so one escape step follows each
	 * settled turn.
	 */
	private boolean			allowEscapeSwap;

	/**
	 * Cap on escape or fall gems, used in their spawn probability.
	 */
	private int					maxSpecialGems;

	/**
	 * Current value of the mode's main gauge: milliseconds left, or score gathered in endless
	 * mode.
	 */
	private long				progressMain;

	/**
	 * Full value of progressMain; getProgresRate divides by it.
	 */
	private long				progressMainFinal;

	/**
	 * Escape or fall gems needed to finish the level.
	 */
	private int					progressSecondaryFinal;

	/**
	 * Escape or fall gems collected so far.
	 */
	private int					progressSecondary;

	/**
	 * Starts a level: resets the shared effects and counters, picks the board rectangle, fills the
	 * board with no ready-made runs and places every jewel above the board so the columns drop in.
	 */
	public void restartGame(int gameMode, int gameLevel, int score) {
		Storm.reset(0);
		this.gameMode = gameMode;
		this.gameLevel = gameLevel;
		this.score = score;
		this.penalty = false;
		this.selectorFrame = 1;
		// On the listed screen sizes the board sits right under the panel sprite; on any other
		// size it is centered vertically. Horizontally it is always centered, so a 240-pixel board
		// on a 360-wide screen starts at x = 60.
		if (MainCanvas.HEIGHT == 1920 || MainCanvas.HEIGHT == 1440 || MainCanvas.HEIGHT == 1280 || MainCanvas.HEIGHT == 1024 || MainCanvas.HEIGHT == 854 || MainCanvas.HEIGHT == 800
				|| MainCanvas.HEIGHT == 696 || MainCanvas.HEIGHT == 960 || MainCanvas.HEIGHT == 348 || MainCanvas.HEIGHT == 432 || (MainCanvas.HEIGHT == 640 && MainCanvas.WIDTH == 360)
				|| (MainCanvas.HEIGHT == 400 && MainCanvas.WIDTH == 240)) {
			rectGameArea = new Rectangle((MainCanvas.WIDTH - (Jewel.BLOCKSIZE << 3)) >> 1, Resources.resSprs[Resources.SPR_GAM_PANELS].getHeight(), Jewel.BLOCKSIZE << 3, Jewel.BLOCKSIZE << 3);
		} else {
			rectGameArea = new Rectangle((MainCanvas.WIDTH - (Jewel.BLOCKSIZE << 3)) >> 1, (MainCanvas.HEIGHT - (Jewel.BLOCKSIZE << 3)) >> 1, Jewel.BLOCKSIZE << 3, Jewel.BLOCKSIZE << 3);
		}
		this.synchro = 0;
		// Cell 27 is row 3, column 3, near the middle of the board.
		this.selectorPos = 27;
		this.isDragged = false;

		this.timeElapsed = 0;
		this.status = STATUS_INITLEVEL;
		this.isFinishedScreen = false;
		this.multiplicator = 1;
		this.hint = -1;
		// Clears the shared Block, Flame and Particles state so nothing from the last level
		// remains.
		Block.reset();
		Flame.reset();
		Particles.resetParticles();

		// Must run before the fill loop, because the loop draws colors from totalColors.
		initLevelVariables();

		// Minus a full board height: the bottom row starts one board above its place.
		int deltaY0 = Jewel.BLOCKSIZE * (-JEWELSINROW);
		// init jewels
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {
			if (pos < JEWELSINROW)
				fallBonus[pos] = null;
			jewels[pos] = new Jewel();
			// Re-rolls until validatePosition sees no run with the two cells above or the two to
			// the left, which already hold jewels because cells fill in increasing order; at most
			// two colors are ever ruled out, so with 4 or more colors a valid one exists.
			do {
				jewels[pos].setColor(RandomNum.getRandomUInt(totalColors));
			} while (!validatePosition(pos));
			// The 1920-pixel-high layout gets a larger fall acceleration than the rest.
			if (MainCanvas.HEIGHT == 1920) {
				jewels[pos].setAccY(2048);
			} else {
				jewels[pos].setAccY(256);
			}
			// bottom row starts above the board
			if (pos >= JEWELSCOUNT - JEWELSINROW) {
				// Each bottom-row jewel gets its own random extra height so the columns do not
				// land in step.
				jewels[pos].setDeltaY(deltaY0 - RandomNum.getRandomUInt(Jewel.BLOCKSIZE * 2));
			}
		}
		// init mode variables
		initModeVariables();
		// set start positions
		for (int i = JEWELSCOUNT - JEWELSINROW - 1; i >= 0; i--) {
			// Working upward from row 6, each jewel starts at the offset of the one below it plus
			// a further random rise, so within a column a jewel never starts lower than the one
			// beneath it.
			jewels[i].setDeltaY(jewels[i + JEWELSINROW].getDeltaY() - RandomNum.getRandomUInt(Jewel.BLOCKSIZE * 2));

		}
	}

	/**
	 * Sets the level's color count and the mode's targets. Examples: escape level 3 gives
	 * maxSpecialGems 7, progressMainFinal 10000 - 1 * 1000 = 9000 and progressSecondaryFinal 3 * 3
	 * + 1 = 10; action level 2 gives 110000 and TIMEPERJEWEL 300 - 150 = 150.
	 */
	private void initLevelVariables() {
		// Levels 1-2 use 4 colors, 3-4 use 5, 5-6 use 6, and 7 or more use 7.
		if (gameLevel > 6) {
			totalColors = 7;
		} else if (gameLevel > 4) {
			totalColors = 6;
		} else if (gameLevel > 2) {
			totalColors = 5;
		} else {
			totalColors = 4;
		}

		switch (gameMode) {
			case MODE_ESCAPE :
				maxSpecialGems = gameLevel + 4;
				TIMEPERJEWEL = 0;
				// Integer division pairs levels: levels 2 and 3 both give 10000 - 1000 = 9000
				// milliseconds.
				progressMainFinal = (10000 - (gameLevel / 2) * 1000);
				if (gameLevel > 6) {
					progressSecondaryFinal = gameLevel * 3 - 5;
				} else if (gameLevel > 4) {
					progressSecondaryFinal = gameLevel * 3 - 2;
				} else if (gameLevel > 2) {
					progressSecondaryFinal = gameLevel * 3 + 1;
				} else {
					progressSecondaryFinal = gameLevel * 3 + 4;
				}
				break;
			case MODE_ENDLESS :
				TIMEPERJEWEL = 0;
				// Grows with the square of level + 2: level 1 needs 3 * 500 * 3 = 4500 points.
				progressMainFinal = (gameLevel + 2) * 500 * (gameLevel + 2);
				break;
			case MODE_FALL :
				maxSpecialGems = 4;
				TIMEPERJEWEL = 0;
				if (gameLevel > 6) {
					// Level 8: 190000 - 5000 = 185000 milliseconds and 5 gems to collect.
					progressMainFinal = (190000 - (gameLevel - 7) * 5000);
					progressSecondaryFinal = gameLevel - 3;
				} else if (gameLevel > 4) {
					progressMainFinal = (200000 - (gameLevel - 5) * 10000);
					progressSecondaryFinal = 4;
				} else if (gameLevel > 2) {
					progressMainFinal = (220000 - (gameLevel - 3) * 20000);
					progressSecondaryFinal = gameLevel;
				} else {
					progressMainFinal = (240000 - (gameLevel - 1) * 20000);
					progressSecondaryFinal = gameLevel + 1;
				}
				break;
			case MODE_ACTION :
				// Level 8: 90000 - 5000 = 85000 milliseconds and 400 - 50 = 350 per jewel.
				if (gameLevel > 6) {
					progressMainFinal = (90000 - (gameLevel - 7) * 5000);
					TIMEPERJEWEL = 400 - (gameLevel - 7) * 50;
				} else if (gameLevel > 4) {
					progressMainFinal = (100000 - (gameLevel - 5) * 10000);
					TIMEPERJEWEL = 400 - (gameLevel - 5) * 100;
				} else if (gameLevel > 2) {
					progressMainFinal = (110000 - (gameLevel - 3) * 10000);
					TIMEPERJEWEL = 300 - (gameLevel - 3) * 75;
				} else {
					progressMainFinal = (120000 - (gameLevel - 1) * 10000);
					TIMEPERJEWEL = 300 - (gameLevel - 1) * 150;
				}
				break;
			case MODE_BLOCKS :
				TIMEPERJEWEL = 0;
				if (gameLevel > 6) {
					progressMainFinal = (180000 - (gameLevel - 7) * 10000);
				} else if (gameLevel > 4) {
					progressMainFinal = (200000 - (gameLevel - 5) * 20000);
				} else if (gameLevel > 2) {
					progressMainFinal = (220000 - (gameLevel - 3) * 20000);
				} else {
					progressMainFinal = (240000 - (gameLevel - 1) * 20000);
				}
				// Builds the block layout for this level in the shared Block state.
				Block.createBlockShape(gameLevel);
				break;
		}
	}

	/**
	 * Sets each mode's starting gauge and places the first special gem; must follow both
	 * initLevelVariables and the board fill.
	 */
	private void initModeVariables() {
		switch (gameMode) {
			case MODE_ESCAPE :
				// Escape's countdown starts full and one escape gem is placed on a random
				// bottom-row cell.
				progressMain = progressMainFinal;
				jewels[JEWELSCOUNT - JEWELSINROW + RandomNum.getRandomUInt(JEWELSINROW)].setBonus(Jewel.BONUS_ESCAPE);
				progressSecondary = 0;
				break;
			case MODE_ENDLESS :
				progressMain = 0;
				break;
			case MODE_FALL :
				// Fall places one fall gem on a random top-row cell, then falls through to
				// MODE_BLOCKS to start its countdown full.
				jewels[RandomNum.getRandomUInt(JEWELSINROW)].setBonus(Jewel.BONUS_FALL);
				progressSecondary = 0;
				/* continue */
			case MODE_BLOCKS :
				progressMain = progressMainFinal;
				break;
			case MODE_ACTION :
				// Action starts half full, so getProgresRate begins at 128.
				progressMain = progressMainFinal / 2;
				break;
		}
	}

	/**
	 * Returns false when the jewel at pos would complete a run of three with the two cells above
	 * it or the two cells to its left; only those directions are checked, matching the increasing
	 * fill order.
	 */
	private boolean validatePosition(int pos) {

		// Row 2 or lower, so two cells above exist; jewels that are not color-dependent never form
		// runs.
		if (pos / JEWELSINROW > 1 && jewels[pos].isColorDepended()) {
			if (jewels[pos].getColor() == jewels[pos - JEWELSINROW].getColor() && jewels[pos - JEWELSINROW].isColorDepended() && jewels[pos].getColor() == jewels[pos - 2 * JEWELSINROW].getColor()
					&& jewels[pos - 2 * JEWELSINROW].isColorDepended())
				return false;
		}
		// Column 2 or further right, so the two cells to the left are in the same row.
		if (pos % JEWELSINROW > 1 && jewels[pos].isColorDepended()) {
			if (jewels[pos].getColor() == jewels[pos - 1].getColor() && jewels[pos - 1].isColorDepended() && jewels[pos].getColor() == jewels[pos - 2].getColor()
					&& jewels[pos - 2].isColorDepended())
				return false;
		}
		return true;
	}

	/**
	 * Moves the cursor one row up, or when a jewel is picked up, swaps it with the jewel above and
	 * lets the cursor follow it; swappedPos ends on the cell the other jewel moved into. Nothing
	 * happens in the top row or outside the three listed states.
	 */
	public void moveUp() {
		if (status == STATUS_READY || status == STATUS_DESTROY || status == STATUS_FALL)
			if (selectorPos >= JEWELSINROW)
				if (isDragged) {
					swappedPos = selectorPos - JEWELSINROW;
					swap(selectorPos, swappedPos);
					selectorPos -= JEWELSINROW;
					swappedPos += JEWELSINROW;
					setStatus(STATUS_SWAP);
				} else
					selectorPos -= JEWELSINROW;
	}

	/**
	 * Same as moveUp but one row down; blocked in the bottom row.
	 */
	public void moveDown() {

		if (status == STATUS_READY || status == STATUS_DESTROY || status == STATUS_FALL)
			if (selectorPos < JEWELSCOUNT - JEWELSINROW)
				if (isDragged) {
					swappedPos = selectorPos + JEWELSINROW;
					swap(selectorPos, swappedPos);
					selectorPos += JEWELSINROW;
					swappedPos -= JEWELSINROW;
					setStatus(STATUS_SWAP);
				} else
					selectorPos += JEWELSINROW;
	}

	/**
	 * Same as moveUp but one column left; blocked in column 0, so the cursor never wraps to the
	 * previous row.
	 */
	public void moveLeft() {

		if (status == STATUS_READY || status == STATUS_DESTROY || status == STATUS_FALL)
			if (selectorPos % JEWELSINROW > 0)
				if (isDragged) {
					swappedPos = selectorPos - 1;
					swap(selectorPos, swappedPos);
					selectorPos--;
					swappedPos++;
					setStatus(STATUS_SWAP);
				} else
					selectorPos--;
	}

	/**
	 * Same as moveUp but one column right; blocked in column 7.
	 */
	public void moveRight() {

		if (status == STATUS_READY || status == STATUS_DESTROY || status == STATUS_FALL)
			if (selectorPos % JEWELSINROW < JEWELSINROW - 1)
				if (isDragged) {
					swappedPos = selectorPos + 1;
					swap(selectorPos, swappedPos);
					selectorPos++;
					swappedPos--;
					setStatus(STATUS_SWAP);
				} else
					selectorPos++;
	}

	/**
	 * Exchanges two adjacent jewels and gives each an offset back to its old cell plus a velocity
	 * toward the new one, so both slide instead of jumping; a pair that is not adjacent is left
	 * alone.
	 */
	private void swap(int pos1, int pos2) {
		int dx = 0;
		int dy = 0;
		int vx = 0;
		int vy = 0;

		// Moving up: the jewel from pos1 ends one row higher, so it starts BLOCKSIZE below its new
		// cell and moves upward.
		if (pos2 == pos1 - JEWELSINROW) {
			dy = Jewel.BLOCKSIZE;
			vy = -Jewel.MOVE_VELOCITY;
		} else if (pos2 == pos1 + JEWELSINROW) {
			dy = -Jewel.BLOCKSIZE;
			vy = Jewel.MOVE_VELOCITY;
		} else if (pos2 == pos1 - 1) {
			dx = Jewel.BLOCKSIZE;
			vx = -Jewel.MOVE_VELOCITY;
		} else if (pos2 == pos1 + 1) {
			dx = -Jewel.BLOCKSIZE;
			vx = Jewel.MOVE_VELOCITY;
		} else
			return;

		jewels[pos1].setDeltaX(dx);
		jewels[pos1].setDeltaY(dy);
		jewels[pos1].setVelX(vx);
		jewels[pos1].setVelY(vy);

		// The partner gets the mirrored offset and velocity.
		jewels[pos2].setDeltaX(-dx);
		jewels[pos2].setDeltaY(-dy);
		jewels[pos2].setVelX(-vx);
		jewels[pos2].setVelY(-vy);

		Jewel temp = jewels[pos1];
		jewels[pos1] = jewels[pos2];
		jewels[pos2] = temp;
		// Rotating jewels play one animation cycle when moved.
		if (jewels[pos1].getResource() == Jewel.RES_ROTATE) {
			jewels[pos1].startAnimation(1);
		}
		if (jewels[pos2].getResource() == Jewel.RES_ROTATE) {
			jewels[pos2].startAnimation(1);
		}
	}

	/**
	 * Picks up or drops the jewel under the cursor, only in STATUS_READY; dropping resets the
	 * blink frame.
	 */
	public void DragOrDrop() {
		if (status == STATUS_READY) {
			isDragged = !isDragged;
			if (!isDragged)
				selectorFrame = 1;
		}
	}

	/**
	 * Converts a touch to a cell. With a jewel picked up, touching a neighbour swaps through the
	 * move methods, whose edge checks reject pairs that only look adjacent across a row end;
	 * touching any other cell just moves the cursor.
	 */
	public void pointerPressed(int x, int y) {
		if (status == STATUS_READY || status == STATUS_DESTROY || status == STATUS_FALL) {
			int i = ((x - rectGameArea.x) / (rectGameArea.width / JEWELSINROW));
			// The minus 1 puts a touch on a row border in the upper row: with 30-pixel cells and
			// the board at y = 100, y = 130 gives (29) / 30 = row 0.
			int j = ((y - 1 - rectGameArea.y) / (rectGameArea.height / JEWELSINROW));
			int pointedPos = j * JEWELSINROW + i;
			if (isDragged) {
				if (selectorPos == pointedPos - 1)
					moveRight();
				else if (selectorPos == pointedPos + 1)
					moveLeft();
				else if (selectorPos == pointedPos - JEWELSINROW)
					moveDown();
				else if (selectorPos == pointedPos + JEWELSINROW)
					moveUp();
				else
					selectorPos = pointedPos;
			} else
				selectorPos = pointedPos;
			// A touch in STATUS_READY always leaves the touched jewel picked up; after a swap the
			// status is STATUS_SWAP, so this does not apply.
			if (status == STATUS_READY)
				isDragged = true;
		}
	}

	public int getMode() {
		return gameMode;
	}

	public int getLevel() {
		return gameLevel;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Whole seconds, rounded down.
	 */
	public int getTimeInSec() {
		return (int) (timeElapsed / 1000);
	}

	/**
	 * Gauge scaled to 0..256, where 256 or more means full: 60000 of 120000 gives (60000 << 8) /
	 * 120000 = 128.
	 */
	public int getProgresRate() {
		return (int) ((progressMain << 8) / progressMainFinal);
	}

	/**
	 * For example "3/10".
	 */
	public String getProgresText() {
		return new StringBuilder(Integer.toString(progressSecondary)).append('/').append(Integer.toString(progressSecondaryFinal)).toString();
	}

	/**
	 * True only after the end animation has finished, not as soon as the game is lost.
	 */
	public boolean isGameOver() {
		return isFinishedScreen && status == STATUS_GAMEOVER;
	}

	/**
	 * Same rule for a won level.
	 */
	public boolean isLevelDone() {
		return isFinishedScreen && status == STATUS_LEVELDONE;
	}

	/**
	 * Per-frame entry, taking elapsed milliseconds. Jewels are stepped before the status handler,
	 * so the handler sees this frame's motion; the drop-in and end states do not advance the
	 * clock.
	 */
	public void update(long lastRunLenght) {
		if (!isFinishedScreen) {
			updateJewels(lastRunLenght);
			// Frames 0, 1, 2, 3 repeat while a jewel is picked up.
			if (isDragged)
				selectorFrame = (selectorFrame + 1) & 3;
			else
				selectorFrame = 1;
			switch (status) {
				case STATUS_INITLEVEL :
					updateStatusInitLevel();
					break;
				case STATUS_FALL :
					updateStatusFall();
					updateTime(lastRunLenght);
					break;
				case STATUS_READY :
					updateTime(lastRunLenght);
					break;
				case STATUS_SWAP :
					updateStatusSwap();
					updateTime(lastRunLenght);
					break;
				case STATUS_SWAPBACK :
					updateStatusSwapBack();
					updateTime(lastRunLenght);
					break;
				case STATUS_DESTROY :
					updateStatusDestroy();
					updateTime(lastRunLenght);
					break;
				case STATUS_LEVELDONE :
				case STATUS_GAMEOVER :
					updateStatusFinishLevel();
					break;
				case STATUS_ESCAPESWAP :
					updateStatusEscapeSwap();
					updateTime(lastRunLenght);
					break;
			}
			// Effects advance in every status until the finished screen is reached.
			Particles.update();
			Flame.update();
		}
	}

	/**
	 * Adds elapsed time and drains the countdown of the modes that have one.
	 */
	private void updateTime(long lastRunLenght) {
		// A frame of a second or more is ignored entirely, so a long stall costs no time.
		if (lastRunLenght < 1000) {
			timeElapsed += lastRunLenght;
			if (gameMode == MODE_ACTION || gameMode == MODE_FALL || gameMode == MODE_BLOCKS || gameMode == MODE_ESCAPE) {
				// Escape drains only while the board waits on or animates the player's swap, not
				// during cascades.
				if (gameMode != MODE_ESCAPE || (status == STATUS_READY || status == STATUS_SWAP || status == STATUS_SWAPBACK)) {
					progressMain -= lastRunLenght;

					if (progressMain < 0) {
						// In escape mode, running out moves the escape gems up a row and refills
						// the countdown instead of ending the game.
						if (gameMode == MODE_ESCAPE) {
							swapEscapeGems();
						} else {
							setStatus(STATUS_GAMEOVER);
						}
					}
				}
			}
		}
	}

	/**
	 * Fixed-step animation: once synchro passes UPDATEDURATION all jewels step once and one
	 * duration is subtracted, so at most one step happens per call and any leftover carries into
	 * the next frame.
	 */
	private void updateJewels(long lastRunLenght) {
		synchro += lastRunLenght;
		if (synchro > Jewel.UPDATEDURATION) {
			for (int pos = 0; pos < JEWELSCOUNT; pos++) {
				jewels[pos].update();
				// A fall gem in flight emits one particle per step at its position over its
				// column's bottom cell.
				if (pos < JEWELSINROW && fallBonus[pos] != null) {
					fallBonus[pos].updateFall();

					Sprite sprParticles = Resources.resSprs[Resources.SPR_GAM_PARTICLES];

					Particles.createParticle(rectGameArea.x + ((pos % JEWELSINROW) * Jewel.BLOCKSIZE) + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaX(),
							rectGameArea.y + (JEWELSINROW - 1) * Jewel.BLOCKSIZE + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaY(), RandomNum.getRandomInt(8, 3), -RandomNum.getRandomUInt(16) - 12,
							RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, RandomNum.getRandomUInt(3) + 3, RandomNum.getRandomUInt(10) + 15, 1);
					// Once it is more than one and a half blocks below that cell, it bursts into
					// five more particles and its slot is freed.
					if (fallBonus[pos].getDeltaY() > ((3 * Jewel.BLOCKSIZE) >> 1)) {
						Particles.createParticle(rectGameArea.x + ((pos % JEWELSINROW) * Jewel.BLOCKSIZE) + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaX(),
								rectGameArea.y + (JEWELSINROW - 1) * Jewel.BLOCKSIZE + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaY(), RandomNum.getRandomInt(8, 3),
								-RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, RandomNum.getRandomUInt(3) + 3,
								RandomNum.getRandomUInt(10) + 15, 1);
						Particles.createParticle(rectGameArea.x + ((pos % JEWELSINROW) * Jewel.BLOCKSIZE) + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaX(),
								rectGameArea.y + (JEWELSINROW - 1) * Jewel.BLOCKSIZE + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaY(), RandomNum.getRandomInt(8, 3),
								-RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, RandomNum.getRandomUInt(3) + 3,
								RandomNum.getRandomUInt(10) + 15, 1);
						Particles.createParticle(rectGameArea.x + ((pos % JEWELSINROW) * Jewel.BLOCKSIZE) + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaX(),
								rectGameArea.y + (JEWELSINROW - 1) * Jewel.BLOCKSIZE + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaY(), RandomNum.getRandomInt(8, 3),
								-RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, RandomNum.getRandomUInt(3) + 3,
								RandomNum.getRandomUInt(10) + 15, 1);
						Particles.createParticle(rectGameArea.x + ((pos % JEWELSINROW) * Jewel.BLOCKSIZE) + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaX(),
								rectGameArea.y + (JEWELSINROW - 1) * Jewel.BLOCKSIZE + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaY(), RandomNum.getRandomInt(8, 3),
								-RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, RandomNum.getRandomUInt(3) + 3,
								RandomNum.getRandomUInt(10) + 15, 1);
						Particles.createParticle(rectGameArea.x + ((pos % JEWELSINROW) * Jewel.BLOCKSIZE) + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaX(),
								rectGameArea.y + (JEWELSINROW - 1) * Jewel.BLOCKSIZE + (Jewel.BLOCKSIZE >> 1) + fallBonus[pos].getDeltaY(), RandomNum.getRandomInt(8, 3),
								-RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, RandomNum.getRandomUInt(3) + 3,
								RandomNum.getRandomUInt(10) + 15, 1);

						fallBonus[pos] = null;
					}
				}
			}
			synchro -= Jewel.UPDATEDURATION;
		}
	}

	/**
	 * The top row starts highest, so once all of it has stopped the drop-in is taken as finished.
	 */
	private void updateStatusInitLevel() {
		for (int pos = 0; pos < JEWELSINROW; pos++) {
			if (jewels[pos].isMoving()) {
				return;
			}
		}
		setStatus(STATUS_READY);
	}

	/**
	 * The end states push every jewel down; once each top-row jewel is at least a board height
	 * below its cell the board has fallen away and update stops.
	 */
	private void updateStatusFinishLevel() {
		for (int pos = 0; pos < JEWELSINROW; pos++) {
			if (jewels[pos].getDeltaY() < (Jewel.BLOCKSIZE << 3))
				return;
		}
		isFinishedScreen = true;
	}

	/**
	 * Waits for the moved jewel to stop, then checks both cells. destroyPosition switches to
	 * STATUS_DESTROY on any run, so a status still at STATUS_SWAP means no run and the pair is
	 * swapped back, with the cursor following its jewel to the old cell.
	 */
	private void updateStatusSwap() {
		if (!jewels[selectorPos].isMoving()) {
			isDragged = false;
			destroyPosition(selectorPos);
			destroyPosition(swappedPos);
			if (status == STATUS_SWAP) {
				swap(selectorPos, swappedPos);
				int back = selectorPos;
				selectorPos = swappedPos;
				swappedPos = back;
				setStatus(STATUS_SWAPBACK);
			}
		}
	}

	/**
	 * Waits for the escape step to end: an escape gem more than 30 pixels above its cell has been
	 * launched off the top and ends the game, while any other escape gem with a nonzero offset is
	 * still moving.
	 */
	private void updateStatusEscapeSwap() {
		// if the star is above the screen then we are done
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {
			if (jewels[pos].getBonus() == Jewel.BONUS_ESCAPE) {
				if (jewels[pos].getDeltaY() < -30) {
					setStatus(STATUS_GAMEOVER);
					return;
				} else if (jewels[pos].getDeltaY() != 0) {
					return;
				}
			}
		}

		// Checks each escape gem and the cell below it, which holds the jewel it swapped with, for
		// new runs.
		for (int pos = 0; pos < JEWELSCOUNT; pos++)
			if (jewels[pos].getBonus() == Jewel.BONUS_ESCAPE) {
				destroyPosition(pos);
				if (pos < JEWELSCOUNT - JEWELSINROW)
					destroyPosition(pos + JEWELSINROW);
			}

		if (status == STATUS_ESCAPESWAP)
			setStatus(STATUS_READY);
	}

	/**
	 * Handles the two cells of the player's swap: finds the row run and the column run through
	 * pos, destroys any of length 3 or more, and turns pos or a neighbour into a special jewel
	 * according to the run lengths.
	 */
	private void destroyPosition(int pos) {
		int leftpos = getLeftBoundColorBlock(pos);
		// The run is measured from its left end, so pos can sit anywhere inside it.
		int hsize = getHSizeOfColorBlock(leftpos);

		// horizontal size more than 2
		if (hsize > 2) {
			destroyBlockHorizontally(leftpos, hsize);
			setStatus(STATUS_DESTROY);
		}
		int toppos = getTopBoundColorPosition(pos);
		int vsize = getVSizeOfColorBlock(toppos);

		// vertical size more than 2
		if (vsize > 2) {
			destroyBlockVertically(toppos, vsize);
			setStatus(STATUS_DESTROY);
		}

		// A spectrum jewel fires when swapped even without a run.
		if (jewels[pos].getBonus() == Jewel.BONUS_SPECTRUM) {
			destroyJewelOnPosition(pos);
			setStatus(STATUS_DESTROY);
		}

		// When both the row and the column matched, pos becomes a bonus-5 jewel, and a long arm
		// adds its own bonus on a row neighbour of pos inside the run, or on the column's top cell
		// (the one below pos when pos is the top). The bonuses are set after the runs were
		// destroyed, so they do not fire in this pass.
		if (hsize > 2 && vsize > 2) {
			jewels[pos].setBonus(Jewel.BONUS_CROSS);
			addScoreAndTime(3);

			if (hsize > 4) {
				jewels[leftpos < pos ? pos - 1 : pos + 1].setBonus(Jewel.BONUS_SPECTRUM);
				addScoreAndTime(4);
			} else if (hsize > 3) { // hsize == 4
				if (leftpos < pos - 1)
					jewels[pos - 1].setBonus(Jewel.BONUS_BOMB);
				else
					jewels[pos + 1].setBonus(Jewel.BONUS_BOMB);
				addScoreAndTime(2);
			}
			if (vsize > 4) {
				jewels[toppos < pos ? toppos : pos + JEWELSINROW].setBonus(Jewel.BONUS_SPECTRUM);
				addScoreAndTime(4);

			} else if (vsize > 3) {
				jewels[toppos < pos ? toppos : pos + JEWELSINROW].setBonus(Jewel.BONUS_BOMB);
				addScoreAndTime(2);
			}
		} else if (hsize > 4) {
			jewels[pos].setBonus(Jewel.BONUS_SPECTRUM);
			addScoreAndTime(4);
		} else if (vsize > 4) {
			jewels[pos].setBonus(Jewel.BONUS_SPECTRUM);
			addScoreAndTime(4);
		} else if (hsize > 3) {
			jewels[pos].setBonus(Jewel.BONUS_BOMB);
			addScoreAndTime(2);
		} else if (vsize > 3) {
			jewels[pos].setBonus(Jewel.BONUS_BOMB);
			addScoreAndTime(2);
		}
	}

	/**
	 * Walks left while the neighbour has the same color and both are color-dependent, stopping at
	 * column 0; a jewel that is not color-dependent returns itself. With red in columns 3 to 5,
	 * pos in column 5 returns the column-3 cell.
	 */
	private int getLeftBoundColorBlock(int pos) {
		// da li nhava nahodou naviazaj na vlavo??
		if (jewels[pos].isColorDepended())
			while (pos % JEWELSINROW > 0) {
				if (!jewels[pos - 1].isColorDepended() || !(jewels[pos].getColor() == jewels[pos - 1].getColor()))
					break;
				pos--;
			}
		return pos;
	}

	/**
	 * Same walk upward, stopping at row 0.
	 */
	private int getTopBoundColorPosition(int pos) {
		if (jewels[pos].isColorDepended())
			while (pos / JEWELSINROW > 0) {
				if (!jewels[pos - JEWELSINROW].isColorDepended() || !(jewels[pos].getColor() == jewels[pos - JEWELSINROW].getColor()))
					break;
				pos -= JEWELSINROW;
			}
		return pos;
	}

	/**
	 * Counts matching jewels from pos to the right, never past column 7; at least 1. From column 3
	 * with red in columns 3 to 5 and blue in 6, the result is 3.
	 */
	private int getHSizeOfColorBlock(int pos) {
		int size = 1;
		if (jewels[pos].isColorDepended())
			for (int i = pos; i % JEWELSINROW < JEWELSINROW - 1; i++) {
				if (!jewels[i + 1].isColorDepended() || !(jewels[i].getColor() == jewels[i + 1].getColor()))
					break;
				size++;
			}
		return size;
	}

	/**
	 * Same count downward, never past row 7.
	 */
	private int getVSizeOfColorBlock(int pos) {
		int size = 1;
		if (jewels[pos].isColorDepended())
			for (int i = pos; i / JEWELSINROW < JEWELSINROW - 1; i += JEWELSINROW) {
				if (!jewels[i + JEWELSINROW].isColorDepended() || !(jewels[i].getColor() == jewels[i + JEWELSINROW].getColor()))
					break;
				size++;
			}
		return size;
	}

	private void destroyBlockHorizontally(int pos, int size) {
		for (int i = pos; i < pos + size; i++) {
			destroyJewelOnPosition(i);
		}
	}

	private void destroyBlockVertically(int pos, int size) {
		// Steps by JEWELSINROW, so the cells are pos, pos + 8, and so on down the column.
		for (int i = pos; i < pos + size * JEWELSINROW; i += JEWELSINROW) {
			destroyJewelOnPosition(i);
		}
	}

	/**
	 * Destroys one jewel and fires its bonus. A jewel already fading is skipped; this check ends
	 * the recursion when bombs, crosses and spectrums reach each other or the same cell again.
	 */
	private void destroyJewelOnPosition(int pos) {
		if (jewels[pos].getResource() != Jewel.RES_FADE) {

			// Hits the shared block layer at this cell as well.
			Block.destroy(pos);

			addScoreAndTime(1);

			jewels[pos].setResource(Jewel.RES_FADE);
			jewels[pos].startAnimation(1);

			Sprite sprParticles = Resources.resSprs[Resources.SPR_GAM_PARTICLES];

			// Five particles in the jewel's color range (three sprite frames per color) start from
			// the cell's center.
			Particles.createParticle(rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2, rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2,
					RandomNum.getRandomInt(8, 3), -RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, jewels[pos].getColor() * 3
							+ RandomNum.getRandomUInt(3), RandomNum.getRandomUInt(10) + 15, 0);
			Particles.createParticle(rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2, rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2,
					RandomNum.getRandomInt(8, 3), -RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, jewels[pos].getColor() * 3
							+ RandomNum.getRandomUInt(3), RandomNum.getRandomUInt(10) + 15, 0);
			Particles.createParticle(rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2, rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2,
					RandomNum.getRandomInt(8, 3), -RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, jewels[pos].getColor() * 3
							+ RandomNum.getRandomUInt(3), RandomNum.getRandomUInt(10) + 15, 0);
			Particles.createParticle(rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2, rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2,
					RandomNum.getRandomInt(8, 3), -RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, jewels[pos].getColor() * 3
							+ RandomNum.getRandomUInt(3), RandomNum.getRandomUInt(10) + 15, 0);
			Particles.createParticle(rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2, rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2,
					RandomNum.getRandomInt(8, 3), -RandomNum.getRandomUInt(16) - 12, RandomNum.getRandomInt(3), RandomNum.getRandomUInt(4) + 2, sprParticles, jewels[pos].getColor() * 3
							+ RandomNum.getRandomUInt(3), RandomNum.getRandomUInt(10) + 15, 0);

			// A bomb clears its 3x3 square, each cell with a flame, skipping neighbours past the
			// board edges, then pushes the surrounding rings outward.
			if (jewels[pos].getBonus() == Jewel.BONUS_BOMB) {
				if (pos % JEWELSINROW > 0) {
					destroyJewelOnPosition(pos - 1);
					Flame.setFlame(pos - 1);
					if (pos / JEWELSINROW > 0) {
						destroyJewelOnPosition(pos - JEWELSINROW - 1);
						Flame.setFlame(pos - JEWELSINROW - 1);
					}
					if (pos / JEWELSINROW < JEWELSINROW - 1) {
						destroyJewelOnPosition(pos + JEWELSINROW - 1);
						Flame.setFlame(pos + JEWELSINROW - 1);
					}
				}
				if (pos % JEWELSINROW < JEWELSINROW - 1) {
					destroyJewelOnPosition(pos + 1);
					Flame.setFlame(pos + 1);
					if (pos / JEWELSINROW > 0) {
						destroyJewelOnPosition(pos - JEWELSINROW + 1);
						Flame.setFlame(pos - JEWELSINROW + 1);
					}
					if (pos / JEWELSINROW < JEWELSINROW - 1) {
						destroyJewelOnPosition(pos + JEWELSINROW + 1);
						Flame.setFlame(pos + JEWELSINROW + 1);
					}
				}
				if (pos / JEWELSINROW > 0) {
					destroyJewelOnPosition(pos - JEWELSINROW);
					Flame.setFlame(pos - JEWELSINROW);
				}

				if (pos / JEWELSINROW < JEWELSINROW - 1) {
					destroyJewelOnPosition(pos + JEWELSINROW);
					Flame.setFlame(pos + JEWELSINROW);
				}
				setExplosionMove(pos);

			} else if (jewels[pos].getBonus() == Jewel.BONUS_CROSS) {
				// A cross clears its whole column (starting from the column's top cell) and then
				// its whole row.
				for (int i = pos % JEWELSINROW; i < JEWELSCOUNT; i += JEWELSINROW) {
					destroyJewelOnPosition(i);
					Flame.setFlame(i);
				}
				for (int i = (pos / JEWELSINROW) * JEWELSINROW; i < (pos / JEWELSINROW + 1) * JEWELSINROW; i++) {
					destroyJewelOnPosition(i);
					Flame.setFlame(i);
				}

			} else if (jewels[pos].getBonus() == Jewel.BONUS_SPECTRUM) {
				// Two spectrums swapped together clear the whole board; otherwise a color is
				// picked: the swap partner's, else that of an escape gem directly above, else a
				// random one.
				if (!((pos == selectorPos || pos == swappedPos) && (jewels[selectorPos].getBonus() == Jewel.BONUS_SPECTRUM && jewels[swappedPos].getBonus() == Jewel.BONUS_SPECTRUM))) {
					int color;
					if (pos == selectorPos && jewels[swappedPos].isColorDepended())
						color = jewels[swappedPos].getColor(); // color
					else if (pos == swappedPos && jewels[selectorPos].isColorDepended())
						color = jewels[selectorPos].getColor(); // color
					else if (pos >= JEWELSINROW && jewels[pos - JEWELSINROW].getBonus() == Jewel.BONUS_ESCAPE)
						color = jewels[pos - JEWELSINROW].getColor(); // color
					else
						color = RandomNum.getRandomUInt(totalColors); // color

					// Starts a new storm path at pos only if none is active, so chained spectrums
					// add to the same path.
					if (Storm.getCount() == 0) {
						Storm.reset(pos);
					}
					int i = pos;
					// Hops to the nearest live jewel of the color each time, building the storm's
					// path.
					do {
						i = getNearestOf(i, color);
						if (i == -1)
							break;
						destroyJewelOnPosition(i);
						Storm.addPoint(i);
					} while (i != -1);

					// getNearestOf searches only three index bands per distance, so this sweep
					// destroys any matching jewel it missed.
					for (int j = 0; j < JEWELSCOUNT; j++) {
						if (jewels[j].getColor() == color && jewels[j].isColorDepended() && jewels[j].getResource() != Jewel.RES_FADE) {
							destroyJewelOnPosition(j);
							Storm.addPoint(j);
						}
					}
				} else {
					for (int i = 0; i < JEWELSCOUNT; i++) {
						destroyJewelOnPosition(i);
					}
				}
			} else if (jewels[pos].getBonus() == Jewel.BONUS_ESCAPE) {
				// Destroying an escape gem counts toward the escape target.
				progressSecondary++;
			}
		}
	}

	/**
	 * Pushes the two rings of jewels around a bomb outward with a velocity and an opposite pull
	 * that brings them back. The speeds scale with board width over 240: a 240-pixel board gives
	 * velocity 1024 and pull 256, a 480-pixel board 2048 and 512.
	 */
	private void setExplosionMove(int pos) {
		int vel = rectGameArea.width * 1024 / 240;
		int acc = rectGameArea.width * 256 / 240;
		for (int i = 1; i < 3; i++) {
			int p1 = pos - i * JEWELSINROW - i; // left upper corner
			int p2 = pos + i * JEWELSINROW + i; // right bottom corner
			// For ring i, j runs along each side; the outer ring moves at half the speed (divided
			// by i), and k from -i to i adds a sideways spread so corner cells move diagonally.
			for (int j = 0; j <= i * 2; j++) {
				// set up and down
				if (p1 + j >= 0 && p1 + j < JEWELSCOUNT && ((p1 + j) / JEWELSINROW == pos / JEWELSINROW - i)) {
					jewels[p1 + j].setDeltaY(-1);
					jewels[p1 + j].setVelY(-vel / i);
					jewels[p1 + j].setAccY(acc / i);
					int k = j - i;
					jewels[p1 + j].setDeltaX(k);
					jewels[p1 + j].setVelX(k * vel / i);
					jewels[p1 + j].setAccX(-k * acc / i);
				}
				// set left and right
				if (j * JEWELSINROW + p1 >= 0 && j * JEWELSINROW + p1 < JEWELSCOUNT && ((p1 / JEWELSINROW) + j - (p1 < 0 ? 1 : 0) == pos / JEWELSINROW - i + j)) {
					jewels[j * JEWELSINROW + p1].setDeltaX(-1);
					jewels[j * JEWELSINROW + p1].setVelX(-vel / i);
					jewels[j * JEWELSINROW + p1].setAccX(acc / i);
					int k = j - i;
					jewels[j * JEWELSINROW + p1].setDeltaY(k);
					jewels[j * JEWELSINROW + p1].setVelY(k * vel / i);
					jewels[j * JEWELSINROW + p1].setAccY(-k * acc / i);
				}
				// set up and down
				if (p2 - j >= 0 && p2 - j < JEWELSCOUNT && ((p2 - j) / JEWELSINROW == pos / JEWELSINROW + i)) {
					jewels[p2 - j].setDeltaY(1);
					jewels[p2 - j].setVelY(vel / i);
					jewels[p2 - j].setAccY(-acc / i);
					int k = i - j;
					jewels[p2 - j].setDeltaX(k);
					jewels[p2 - j].setVelX(k * vel / i);
					jewels[p2 - j].setAccX(-k * acc / i);
				}
				// set left and right
				if (p2 - j * JEWELSINROW >= 0 && p2 - j * JEWELSINROW < JEWELSCOUNT
						&& (p2 >= JEWELSCOUNT ? 1 : 0) + ((p2 / JEWELSINROW) - j) == pos / JEWELSINROW + i - j) {
					jewels[p2 - j * JEWELSINROW].setDeltaX(1);
					jewels[p2 - j * JEWELSINROW].setVelX(vel / i);
					jewels[p2 - j * JEWELSINROW].setAccX(-acc / i);
					int k = i - j;
					jewels[p2 - j * JEWELSINROW].setDeltaY(k);
					jewels[p2 - j * JEWELSINROW].setVelY(k * vel / i);
					jewels[p2 - j * JEWELSINROW].setAccY(-k * acc / i);
				}
			}
		}

	}

	/**
	 * Returns the first live jewel of the given color found at growing distance i, or -1 if none.
	 * For each i it scans the index range pos - i to pos + i shifted up i rows, then unshifted,
	 * then shifted down i rows.
	 */
	private int getNearestOf(int pos, int color) {
		for (int i = 1; i < JEWELSINROW; i++) {
			for (int j = pos - i - i * JEWELSINROW; j <= pos + i - i * JEWELSINROW; j++)
				if (j >= 0 && j < JEWELSCOUNT && jewels[j].getColor() == color && jewels[j].isColorDepended() && jewels[j].getResource() != Jewel.RES_FADE)
					return j;

			for (int j = pos - i; j <= pos + i; j++)
				if (j >= 0 && j < JEWELSCOUNT && jewels[j].getColor() == color && jewels[j].isColorDepended() && jewels[j].getResource() != Jewel.RES_FADE)
					return j;

			for (int j = pos - i + i * JEWELSINROW; j <= pos + i + i * JEWELSINROW; j++)
				if (j >= 0 && j < JEWELSCOUNT && jewels[j].getColor() == color && jewels[j].isColorDepended() && jewels[j].getResource() != Jewel.RES_FADE)
					return j;

		}
		return -1;
	}

	/**
	 * Once the moved jewel is back in place, input resumes.
	 */
	private void updateStatusSwapBack() {
		if (!jewels[selectorPos].isMoving()) {
			setStatus(STATUS_READY);
		}
	}

	/**
	 * Waits for the top row to stop, then looks for runs; destroyJewels sets STATUS_DESTROY when
	 * it finds one, so a status still at STATUS_FALL means the board has settled and the mode
	 * decides the next state.
	 */
	private void updateStatusFall() {
		/* Check for moving jes, -- Ak sa jes hybe preskoc destroy */
		for (int pos = 0; pos < JEWELSINROW; pos++) {
			if (jewels[pos].isMoving()) {
				return;
			}
		}
		destroyJewels();
		if (status == STATUS_FALL) {
			if (gameMode == MODE_ACTION || gameMode == MODE_ENDLESS) {
				// Endless and action finish when the gauge is full.
				if (getProgresRate() >= 256) {
					setStatus(STATUS_LEVELDONE);
				} else {
					setStatus(STATUS_READY);
				}
			} else if (gameMode == MODE_ESCAPE) {
				if (progressSecondary >= progressSecondaryFinal) {
					setStatus(STATUS_LEVELDONE);
				} else if (allowEscapeSwap) {
					swapEscapeGems();
				} else {
					setStatus(STATUS_READY);
				}
			} else if (gameMode == MODE_FALL) {
				if (progressSecondary >= progressSecondaryFinal) {
					setStatus(STATUS_LEVELDONE);
				} else {
					setStatus(STATUS_READY);
				}
			} else if (gameMode == MODE_BLOCKS) {
				// Blocks mode finishes when no block is left.
				if (Block.count() > 0) {
					setStatus(STATUS_READY);
				} else {
					setStatus(STATUS_LEVELDONE);
				}
			}
		}
	}

	/**
	 * One escape step: refills the countdown, launches any escape gem in the top row off the
	 * board, moves every other escape gem up one row, and may add a new one at the bottom.
	 */
	private void swapEscapeGems() {
		this.allowEscapeSwap = false;
		this.progressMain = progressMainFinal;
		// Is there any escape on top??
		for (int pos = 0; pos < JEWELSINROW; pos++) {
			if (jewels[pos].getBonus() == Jewel.BONUS_ESCAPE) {
				jewels[pos].setDeltaY(-1);
				// Far faster than a normal move; updateStatusEscapeSwap ends the game once it is
				// 30 pixels above its cell.
				jewels[pos].setVelY(-(Jewel.MOVE_VELOCITY << 8));
				setStatus(STATUS_ESCAPESWAP);
			}
		}

		// Move each escape gem one row up unless another escape gem is above it
		for (int pos = JEWELSINROW; pos < JEWELSCOUNT; pos++) {
			if (jewels[pos].getBonus() == Jewel.BONUS_ESCAPE && jewels[pos - JEWELSINROW].getBonus() != Jewel.BONUS_ESCAPE) {
				Jewel temp = jewels[pos];
				temp.setDeltaY(Jewel.BLOCKSIZE);
				temp.setVelY(-Jewel.MOVE_VELOCITY);
				jewels[pos] = jewels[pos - JEWELSINROW];
				jewels[pos].setDeltaY(-Jewel.BLOCKSIZE);
				jewels[pos].setVelY(Jewel.MOVE_VELOCITY);
				jewels[pos - JEWELSINROW] = temp;
				setStatus(STATUS_ESCAPESWAP);
			}
		}

		// finally create escape bonus if within limits
		int escapeCount = 0;
		for (int i = 0; i < JEWELSCOUNT; i++) {
			if (jewels[i].getBonus() == Jewel.BONUS_ESCAPE)
				escapeCount++;
		}
		int p = RandomNum.getRandomUInt(100);
		// Spawn chance in percent shrinks as gems accumulate: maxSpecialGems 7 with 3 present
		// gives (4 * 100) / 7 = 57, so a roll below 57 adds one.
		if (p < (((maxSpecialGems - escapeCount) * 100) / maxSpecialGems)) {
			int pos = JEWELSCOUNT - JEWELSINROW + RandomNum.getRandomUInt(JEWELSINROW);

			// Scans right from a random bottom cell, wrapping inside the bottom row, for a cell
			// with no bonus; if all eight have one, it ends on the starting cell.
			for (int i = 0; i < JEWELSINROW; i++) {
				if (jewels[pos].getBonus() == Jewel.BONUS_NONE)
					break;
				if (++pos >= JEWELSCOUNT)
					pos -= JEWELSINROW;
			}
			jewels[pos].setBonus(Jewel.BONUS_ESCAPE);
		}
	}

	/**
	 * Sends a fall gem that reached the bottom row off the board: it moves into its column's
	 * fallBonus slot with an upward launch, gravity, and a sideways speed toward the edge of the
	 * SPR_MNU_FK sprite. Its cell gets a blank jewel marked RES_FADEFALL, which
	 * updateStatusDestroy treats as removed and refills.
	 */
	private void setFadeFall(int pos) {
		jewels[pos].setResource(Jewel.RES_FADEFALL);
		jewels[pos].startAnimation(-1);

		// Horizontal distance from the cell to the sprite's right edge: with a 40-wide sprite,
		// board x 20, column 3 and 30-pixel cells, dx = 40 - 20 - 90 = -70, so velX is -560.
		int dx = (Resources.resSprs[Resources.SPR_MNU_FK].getWidth() - rectGameArea.x - (pos % JEWELSINROW) * Jewel.BLOCKSIZE);
		jewels[pos].setVelX(dx << 3);
		// Upward speed and gravity scale with board width over 240: a 240-pixel board gives -3840
		// and 256.
		jewels[pos].setVelY(-rectGameArea.width * 3840 / 240);
		jewels[pos].setAccY(rectGameArea.width * 256 / 240);
		fallBonus[pos % JEWELSINROW] = jewels[pos];
		jewels[pos] = new Jewel();
		jewels[pos].setResource(Jewel.RES_FADEFALL);
		// Setting STATUS_DESTROY tells updateStatusFall that the board changed.
		setStatus(STATUS_DESTROY);
		progressSecondary++;
	}

	/**
	 * Finds every run after a fall. A row run is handled once at its rightmost cell and a column
	 * run at its bottom cell, while a cell on both a row run and a column run of 3 or more
	 * destroys both and becomes a cross. Fall gems in the bottom row leave the board instead.
	 */
	private void destroyJewels() {
		/* check all positions where we will search destroyable groups. */
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {
			if (pos >= JEWELSCOUNT - JEWELSINROW && jewels[pos].getBonus() == Jewel.BONUS_FALL) {
				setFadeFall(pos);
			} else {

				int leftpos = getLeftBoundColorBlock(pos);
				int hsize = getHSizeOfColorBlock(leftpos);
				int toppos = getTopBoundColorPosition(pos);
				int vsize = getVSizeOfColorBlock(toppos);

				if (hsize > 2 && vsize > 2) {
					destroyBlockHorizontally(leftpos, hsize);
					destroyBlockVertically(toppos, vsize);
					jewels[pos].setBonus(Jewel.BONUS_CROSS);
					addScoreAndTime(3);
					setStatus(STATUS_DESTROY);
				} else if (hsize > 2 && pos == leftpos + hsize - 1) {
					// A run already faded by an earlier cell of this scan is not destroyed again,
					// but still receives its bonus.
					if (jewels[pos].getResource() != Jewel.RES_FADE) {
						destroyBlockHorizontally(leftpos, hsize);
					}
					if (hsize > 4) {
						jewels[pos].setBonus(Jewel.BONUS_SPECTRUM);
						addScoreAndTime(4);
					} else if (hsize > 3) {
						jewels[pos].setBonus(Jewel.BONUS_BOMB);
						addScoreAndTime(2);
					}
					setStatus(STATUS_DESTROY);
				} else if (vsize > 2 && pos == toppos + (vsize - 1) * JEWELSINROW) {
					if (jewels[pos].getResource() != Jewel.RES_FADE) {
						destroyBlockVertically(toppos, vsize);
					}
					if (vsize > 4) {
						// A column run's bonus goes to its top cell, not to pos at the bottom.
						jewels[toppos].setBonus(Jewel.BONUS_SPECTRUM);
						addScoreAndTime(4);
					} else if (vsize > 3) {
						jewels[toppos].setBonus(Jewel.BONUS_BOMB);
						addScoreAndTime(2);
					}
					setStatus(STATUS_DESTROY);
				}
			}
		}
	}

	/**
	 * Waits until no fading jewel is still animating, then removes every finished or fall-emptied
	 * cell by pulling its column down. Positions ascend, so by the time pos is reached every cell
	 * above it has been refilled and the shift brings only live jewels down.
	 */
	private void updateStatusDestroy() {
		int col = -1;
		int fallCount = 0;
		// Do we have Special animations running??
		for (int pos = 0; pos < JEWELSCOUNT; pos++)
			if (jewels[pos].getResource() == Jewel.RES_FADE && jewels[pos].getAnimationRepeats() != 0)
				return;
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {

			if (jewels[pos].getBonus() == Jewel.BONUS_FALL)
				fallCount++;
			if (jewels[pos].getResource() == Jewel.RES_FADEFALL || (jewels[pos].getResource() == Jewel.RES_FADE && jewels[pos].getAnimationRepeats() == 0)) {
				leachJewelOnTop(pos);
				// The first removal switches to STATUS_FALL, clears the storm and raises the
				// cascade multiplier once per destroy step, not per jewel.
				if (status != STATUS_FALL) {
					if (gameMode == MODE_FALL)
						col = pos % JEWELSINROW;
					Storm.reset(0);
					setStatus(STATUS_FALL);
					multiplicator++;
				}
			}
		}
		if (col >= 0) {
			int p = RandomNum.getRandomUInt(100);

			// maxSpecialGems is 4 in fall mode, so with one fall gem on the board the chance is (3
			// * 100) / 4 = 75 percent.
			if (p < (((maxSpecialGems - fallCount) * 100) / maxSpecialGems)) {
				jewels[col].setBonus(Jewel.BONUS_FALL);
			}
		}
	}

	/**
	 * Removes the cell at pos by shifting every jewel above it one cell down, each with an offset
	 * of one block up so it slides into place, and reuses the removed Jewel object as a fresh
	 * jewel at the top of the column with a random color.
	 */
	private void leachJewelOnTop(int pos) {
		Jewel temp = jewels[pos];
		// Runs only when pos is below the top row; a top-row cell is just refilled in place.
		for (int i = pos; i >= JEWELSINROW; i -= JEWELSINROW) {
			jewels[i] = jewels[i - JEWELSINROW];
			int dy = jewels[i].getDeltaY();
			jewels[i].setDeltaY(dy - Jewel.BLOCKSIZE);
			jewels[i].setVelY(Jewel.MOVE_VELOCITY);
			jewels[i].setAccY(128);
		}
		jewels[pos % JEWELSINROW] = temp;
		temp.reset();
		temp.setColor(RandomNum.getRandomUInt(totalColors));
		// The new jewel starts at least one block above the board, or at the same height as the
		// jewel below it if that one is higher still, so it never starts below its neighbour: an
		// offset of -40 below with 30-pixel cells stays -40.
		int dy = jewels[pos % JEWELSINROW + JEWELSINROW].getDeltaY();
		if (dy > -Jewel.BLOCKSIZE)
			dy = -Jewel.BLOCKSIZE;
		temp.setDeltaY(dy);
		temp.setVelY(Jewel.MOVE_VELOCITY);
		temp.setAccY(128);
	}

	/**
	 * Adds mul * level * (multiplicator + 4) points: 5 points per unit split 2:8 between the
	 * cascade multiplier and a fixed part, so mul 1, level 3, multiplicator 2 gives 18. Endless
	 * also adds the points to its gauge, action adds time.
	 */
	private void addScoreAndTime(int mul) {
		int scoretoadd = (mul * 2 * SCOREPERJEWEL * multiplicator * gameLevel + mul * 8 * SCOREPERJEWEL * gameLevel) / 10;
		score += scoretoadd;
		if (gameMode == MODE_ENDLESS)
			progressMain += scoretoadd;
		else if (gameMode == MODE_ACTION)
			progressMain += TIMEPERJEWEL * mul * multiplicator;
	}

	public int getGameOverMessage() {
		// hint is -1 when the last move count found nothing, so that ends as "no more moves";
		// otherwise an empty gauge means "time is up", and 0 is returned when neither applies.
		return hint == -1 ? Resources.TEXT_NOMOREMOVES : progressMain <= 0 ? Resources.TEXT_TIMEISUP : 0;
	}

	/**
	 * Switches state and runs the entry action of the new state; asking for the current status
	 * does nothing.
	 */
	private void setStatus(int next_status) {

		if (next_status != status) {
			this.status = next_status;
			// Win and loss play their music when sound is on and send every jewel falling, with
			// speed and gravity scaled by board width (1280 and 256 on a 240-pixel board).
			if ((status == STATUS_LEVELDONE) || (status == STATUS_GAMEOVER)) {
				if (MainCanvas.soundManager.IsSoundOn()) {
					if (status == STATUS_LEVELDONE)
						MainCanvas.soundManager.Play(Sounds.MUSIC_WIN, 1);
					if (status == STATUS_GAMEOVER)
						MainCanvas.soundManager.Play(Sounds.MUSIC_OVER, 1);
				}
				for (int i = 0; i < JEWELSCOUNT; i++) {
					// Escape gems already above their cell are moved one screen width to the side,
					// off the board.
					if (jewels[i].getBonus() == Jewel.BONUS_ESCAPE && jewels[i].getDeltaY() < 0) {
						jewels[i].setDeltaX(MainCanvas.WIDTH);
						jewels[i].setVelX(0);
						jewels[i].setAccX(0);
					}
					jewels[i].setDeltaY(1);
					jewels[i].setVelY(rectGameArea.width * 1280 / 240);
					jewels[i].setAccY(rectGameArea.width * 256 / 240);
				}
			} else {
				// Entering STATUS_READY re-arms the escape step, resets the cascade multiplier and
				// counts moves; with none left, endless mode reshuffles through random swaps and a
				// fall, and every other mode ends.
				if (status == STATUS_READY) {
					allowEscapeSwap = true;
					multiplicator = 1;
					int turns = getMovesCount();
					if (turns == 0) {
						if (gameMode == MODE_ENDLESS) {
							setStatus(STATUS_FALL);
							swapJewels();
						} else {
							setStatus(STATUS_GAMEOVER);
						}
					}
				}
			}
		}
	}

	/**
	 * Shuffles by swapping each still jewel with one random neighbour, skipping the swap at an
	 * edge or when the neighbour is moving.
	 */
	private void swapJewels() {
		for (int i = 0; i < JEWELSCOUNT; i++) {
			if (!jewels[i].isMoving()) {
				int direction = RandomNum.getRandomUInt(4);
				if (direction == 0) {
					if (i % JEWELSINROW < JEWELSINROW - 1 && !jewels[i + 1].isMoving())
						swap(i, i + 1);
				} else if (direction == 1) {
					if (i / JEWELSINROW < JEWELSINROW - 1 && !jewels[i + JEWELSINROW].isMoving())
						swap(i, i + JEWELSINROW);

				} else if (direction == 2) {
					if (i % JEWELSINROW > 0 && !jewels[i - 1].isMoving())
						swap(i, i - 1);
				} else if (direction == 3) {
					if (i / JEWELSINROW > 0 && !jewels[i - JEWELSINROW].isMoving())
						swap(i, i - JEWELSINROW);
				}
			}
		}
	}

	/**
	 * Counts cells whose one-step move would complete a run of three, using only the first pattern
	 * that fits each cell, and picks one of them as the hint. It also clears the hint penalty, so
	 * the next hint in STATUS_READY costs again.
	 */
	private int getMovesCount() {
		int count = 0;
		penalty = false;
		hint = -1;
		// One roll for the whole scan: the hint moves to the newest find only while the roll is
		// below 100 / count, so with a roll of 40 the first two finds replace the hint and the
		// third (40 < 33 fails) does not.
		int roll = RandomNum.getRandomUInt(100);
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {
			// A spectrum can always be swapped, so it counts as a move.
			if (jewels[pos].getBonus() == Jewel.BONUS_SPECTRUM) {
				count++;
				if (roll < (100 / count))
					hint = pos;
			} else if (jewels[pos].getBonus() != Jewel.BONUS_FALL) {
				int row = pos / JEWELSINROW;
				int col = pos % JEWELSINROW;
				// Moving pos up or down one row would put it between the two diagonal cells of
				// that row.
				if (col > 0 && col < JEWELSINROW - 1) {
					if (row > 0 && (isDestructible(pos, pos - 1 - JEWELSINROW)) && (isDestructible(pos, pos + 1 - JEWELSINROW))) {
						count++;
						if (roll < (100 / count))
							hint = pos;
						continue;
					} else if (row < JEWELSINROW - 1 && (isDestructible(pos, pos - 1 + JEWELSINROW)) && (isDestructible(pos, pos + 1 + JEWELSINROW))) {
						count++;
						if (roll < (100 / count))
							hint = pos;
						continue;
					}
				}
				// Moving up or down would extend the two cells to its upper-left or lower-left
				// into a run.
				if (col > 1) {
					if (row > 0 && (isDestructible(pos, pos - 1 - JEWELSINROW)) && (isDestructible(pos, pos - 2 - JEWELSINROW))) {
						count++;
						if (roll < (100 / count))
							hint = pos;
						continue;
					} else if (row < JEWELSINROW - 1 && (isDestructible(pos, pos - 1 + JEWELSINROW)) && (isDestructible(pos, pos - 2 + JEWELSINROW))) {
						count++;
						if (roll < (100 / count))
							hint = pos;
						continue;
					}
				}
				// Moving left would join the two cells beyond the left neighbour.
				if (col > 2 && (isDestructible(pos, pos - 2)) && (isDestructible(pos, pos - 3))) {
					count++;
					if (roll < (100 / count))
						hint = pos;
				} else {
					// Mirror cases to the right: diagonal pairs, then the two cells beyond the
					// right neighbour.
					if (col < JEWELSINROW - 2) {
						if (row > 0 && (isDestructible(pos, pos + 1 - JEWELSINROW)) && (isDestructible(pos, pos + 2 - JEWELSINROW))) {
							count++;
							if (roll < (100 / count))
								hint = pos;
							continue;
						} else if (row < JEWELSINROW - 1 && (isDestructible(pos, pos + 1 + JEWELSINROW)) && (isDestructible(pos, pos + 2 + JEWELSINROW))) {
							count++;
							if (roll < (100 / count))
								hint = pos;
							continue;
						}
					}
					if (col < JEWELSINROW - 3 && (isDestructible(pos, pos + 2)) && (isDestructible(pos, pos + 3))) {
						count++;
						if (roll < (100 / count))
							hint = pos;
					} else {
						// Vertical cases: moving left or right would put pos between the cells
						// above and below in that column, or extend the two cells above or below
						// it.
						if (row > 0 && row < JEWELSINROW - 1) {
							if (col > 0 && (isDestructible(pos, pos - 1 - JEWELSINROW)) && (isDestructible(pos, pos - 1 + JEWELSINROW))) {
								count++;
								if (roll < (100 / count))
									hint = pos;
								continue;
							} else if (col < JEWELSINROW - 1 && (isDestructible(pos, pos + 1 - JEWELSINROW)) && (isDestructible(pos, pos + 1 + JEWELSINROW))) {
								count++;
								if (roll < (100 / count))
									hint = pos;
								continue;
							}
						}
						if (row > 1) {
							if (col > 0 && (isDestructible(pos, pos - 1 - JEWELSINROW)) && (isDestructible(pos, pos - 1 - (JEWELSINROW << 1)))) {
								count++;
								if (roll < (100 / count))
									hint = pos;
								continue;
							} else if (col < JEWELSINROW - 1 && (isDestructible(pos, pos + 1 - JEWELSINROW))
									&& (isDestructible(pos, pos + 1 - (JEWELSINROW << 1)))) {
								count++;
								if (roll < (100 / count))
									hint = pos;
								continue;
							}
						}
						// Moving up or down would join the two cells beyond the neighbour in its
						// own column.
						if (row > 2 && (isDestructible(pos, pos - (JEWELSINROW << 1))) && (isDestructible(pos, pos - JEWELSINROW * 3))) {
							count++;
							if (roll < (100 / count))
								hint = pos;
						} else {
							if (row < JEWELSINROW - 2) {
								if (col > 0 && (isDestructible(pos, pos - 1 + JEWELSINROW)) && (isDestructible(pos, pos - 1 + (JEWELSINROW << 1)))) {
									count++;
									if (roll < (100 / count))
										hint = pos;
									continue;
								} else if (col < JEWELSINROW - 1 && (isDestructible(pos, pos + 1 + JEWELSINROW))
										&& (isDestructible(pos, pos + 1 + (JEWELSINROW << 1)))) {
									count++;
									if (roll < (100 / count))
										hint = pos;
									continue;
								}
							}
							if (row < JEWELSINROW - 3 && (isDestructible(pos, pos + (JEWELSINROW << 1))) && (isDestructible(pos, pos + JEWELSINROW * 3))) {
								count++;
								if (roll < (100 / count))
									hint = pos;
							}
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * True when the jewel at pos2 has the same color as pos1 and is neither a spectrum nor a fall
	 * gem; color-dependence is not checked here.
	 */
	private boolean isDestructible(int pos1, int pos2) {
		return jewels[pos2].getBonus() != Jewel.BONUS_SPECTRUM && jewels[pos2].getBonus() != Jewel.BONUS_FALL
				&& jewels[pos1].getColor() == jewels[pos2].getColor();
	}

	/**
	 * Turns on selector drawing for good. In STATUS_READY it charges the mode's hint cost once per
	 * ready state (action keeps 96 percent, blocks and fall lose 2000 milliseconds, escape keeps
	 * 60 percent, endless is free), moves the cursor to the hint and pulses that jewel.
	 */
	public void showHint() {
		bhint = true;
		if (status == STATUS_READY) {
			if (!penalty) {
				penalty = true;
				if (gameMode == MODE_ACTION) {
					progressMain = 96 * progressMain / 100;
				} else if (gameMode == MODE_BLOCKS) {
					progressMain -= 2000;
				} else if (gameMode == MODE_FALL) {
					progressMain -= 2000;
				} else if (gameMode == MODE_ESCAPE) {
					progressMain = 6 * progressMain / 10;
				}
			}
			selectorPos = hint;
			// Starts the pulse only if no animation is running, so repeated hints do not restart
			// it.
			if (jewels[selectorPos].getAnimationRepeats() == 0)
				jewels[selectorPos].startAnimation(1);
		}
	}

	/**
	 * Draws the tiled board, the corner panels, then, clipped to the board, blocks, jewels,
	 * selector, flames, clipped particles and the storm, and finally the unclipped particle layer.
	 */
	public void paint(Graphics g) {
		// On 1920-high screens, identity frame sequences (entry k holds k, entry 0 stays 0) are
		// built and handed to Jewel on every paint.
		if (MainCanvas.HEIGHT == 1920)
		{
			int[] resSpectrumFrameSequence		= new int[7];
			resSpectrumFrameSequence[1] = 1;
			resSpectrumFrameSequence[2] = 2;
			resSpectrumFrameSequence[3] = 3;
			resSpectrumFrameSequence[4] = 4;
			resSpectrumFrameSequence[5] = 5;
			resSpectrumFrameSequence[6] = 6;

			int[] resCrossFrameSequence			= new int[16];
			resCrossFrameSequence[1] = 1;
			resCrossFrameSequence[2] = 2;
			resCrossFrameSequence[3] = 3;
			resCrossFrameSequence[4] = 4;
			resCrossFrameSequence[5] = 5;
			resCrossFrameSequence[6] = 6;
			resCrossFrameSequence[7] = 7;
			resCrossFrameSequence[8] = 8;
			resCrossFrameSequence[9] = 9;
			resCrossFrameSequence[10] = 10;
			resCrossFrameSequence[11] = 11;
			resCrossFrameSequence[12] = 12;
			resCrossFrameSequence[13] = 13;
			resCrossFrameSequence[14] = 14;
			resCrossFrameSequence[15] = 15;

			int[] resRotateFrameSequence		= new int[6];
			resRotateFrameSequence[1] = 1;
			resRotateFrameSequence[2] = 2;
			resRotateFrameSequence[3] = 3;
			resRotateFrameSequence[4] = 4;
			resRotateFrameSequence[5] = 5;

			int[] resFallFrameSequence			= new int[16];
			resFallFrameSequence[1] = 1;
			resFallFrameSequence[2] = 2;
			resFallFrameSequence[3] = 3;
			resFallFrameSequence[4] = 4;
			resFallFrameSequence[5] = 5;
			resFallFrameSequence[6] = 6;
			resFallFrameSequence[7] = 7;
			resFallFrameSequence[8] = 8;
			resFallFrameSequence[9] = 9;
			resFallFrameSequence[10] = 10;
			resFallFrameSequence[11] = 11;
			resFallFrameSequence[12] = 12;
			resFallFrameSequence[13] = 13;
			resFallFrameSequence[14] = 14;
			resFallFrameSequence[15] = 15;

			int[] resFallFFrameSequence			= new int[16];
			resFallFFrameSequence[1] = 1;
			resFallFFrameSequence[2] = 2;
			resFallFFrameSequence[3] = 3;
			resFallFFrameSequence[4] = 4;
			resFallFFrameSequence[5] = 5;
			resFallFFrameSequence[6] = 6;
			resFallFFrameSequence[7] = 7;
			resFallFFrameSequence[8] = 8;
			resFallFFrameSequence[9] = 9;
			resFallFFrameSequence[10] = 10;
			resFallFFrameSequence[11] = 11;
			resFallFFrameSequence[12] = 12;
			resFallFFrameSequence[13] = 13;
			resFallFFrameSequence[14] = 14;
			resFallFFrameSequence[15] = 15;

			int[] resExplodeFrameSequence		= new int[8];
			resExplodeFrameSequence[1] = 1;
			resExplodeFrameSequence[2] = 2;
			resExplodeFrameSequence[3] = 3;
			resExplodeFrameSequence[4] = 4;
			resExplodeFrameSequence[5] = 5;
			resExplodeFrameSequence[6] = 6;
			resExplodeFrameSequence[7] = 7;

			int[] resEscapeFrameSequence		= new int[12];
			resEscapeFrameSequence[1] = 1;
			resEscapeFrameSequence[2] = 2;
			resEscapeFrameSequence[3] = 3;
			resEscapeFrameSequence[4] = 4;
			resEscapeFrameSequence[5] = 5;
			resEscapeFrameSequence[6] = 6;
			resEscapeFrameSequence[7] = 7;
			resEscapeFrameSequence[8] = 8;
			resEscapeFrameSequence[9] = 9;
			resEscapeFrameSequence[10] = 10;
			resEscapeFrameSequence[11] = 11;

			Jewel.setRESSPECTRUMFRAMESEQUENCE(resSpectrumFrameSequence);

			Jewel.setRESCROSSFRAMESEQUENCE(resCrossFrameSequence);

			Jewel.setRESROTATEFRAMESEQUENCE(resRotateFrameSequence);

			Jewel.setRESFALLFRAMESEQUENCE(resFallFrameSequence);

			Jewel.setRESFALLFFRAMESEQUENCE(resFallFFrameSequence);

			Jewel.setRESEXPLODEFRAMESEQUENCE(resExplodeFrameSequence);

			Jewel.setRESESCAPEFFRAMESEQUENCE( resEscapeFrameSequence);
		}
		Image brightTile = Resources.resImgs[Resources.IMG_GAM_BRIGHT_TILE];
		Image darkTile = Resources.resImgs[Resources.IMG_GAM_DARK_TILE];
		Sprite corners = Resources.resSprs[Resources.SPR_GAM_PNLCR];

		for (int x = 0; x < JEWELSINROW; x++) {
			for (int y = 0; y < JEWELSINROW; y++) {
				// Checkerboard: cells where column plus row is even use the dark tile.
				if (((x + y) % 2) == 0) {
					// VCENTER anchoring puts the tile's center half a tile below the row's top
					// edge.
					g.drawImage(darkTile, rectGameArea.x + brightTile.getWidth() * x, rectGameArea.y + darkTile.getHeight() / 2 + darkTile.getHeight() * y, Graphics.VCENTER | Graphics.LEFT);
				} else {
					g.drawImage(brightTile, rectGameArea.x + brightTile.getWidth() * x, rectGameArea.y + darkTile.getHeight() / 2 + darkTile.getHeight() * y,
							Graphics.VCENTER | Graphics.LEFT);
				}
			}
		}

		// Corner frames 0 to 3 go top-left, top-right, bottom-left and bottom-right at the screen
		// edges beside the board.
		corners.setFrame(0);
		corners.setPosition(0, rectGameArea.y);
		corners.paint(g);
		corners.setFrame(1);
		corners.setPosition(MainCanvas.WIDTH - corners.getWidth(), rectGameArea.y);
		corners.paint(g);
		corners.setFrame(2);
		corners.setPosition(0, rectGameArea.y + rectGameArea.height - corners.getHeight());
		corners.paint(g);
		corners.setFrame(3);
		corners.setPosition(MainCanvas.WIDTH - corners.getWidth(), rectGameArea.y + rectGameArea.height - corners.getHeight());
		corners.paint(g);

		// Clips to the board so jewels sliding in from above or falling away are cut at its edges.
		g.setClip(rectGameArea.x, rectGameArea.y, rectGameArea.width, rectGameArea.height);
		Sprite sprBlock = Resources.resSprs[Resources.SPR_GAM_BLOCK];
		Sprite sprFlame = Resources.resSprs[Resources.SPR_GAM_FLAME];
		// Drawing shapes first
		for (int pos = 0; pos < Game.JEWELSCOUNT; pos++) {
			if (Block.getValue(pos) > 0) {
				int x = rectGameArea.x + (pos % Game.JEWELSINROW) * Jewel.BLOCKSIZE;
				int y = rectGameArea.y + (pos / Game.JEWELSINROW) * Jewel.BLOCKSIZE;
				sprBlock.setRefPixelPosition(x, y);
				sprBlock.setFrame(3 - Block.getValue(pos)); // value 1 => 2, 2 => 1, 3 => 0
				sprBlock.paint(g);
			}
		}

		/* paint all jewels */
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {
			int x = rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE;
			int y = rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE;

			boolean shake = false;
			// Escape gems in the top three rows shake.
			if (gameMode == MODE_ESCAPE && jewels[pos].getBonus() == Jewel.BONUS_ESCAPE && pos / JEWELSINROW < JEWELSINROW - 5)
				shake = true;

			// After a loss, only jewels that have started falling are drawn.
			if (status != STATUS_GAMEOVER || jewels[pos].getDeltaY() > 0) {
				jewels[pos].paint(g, x, y, shake);
				// A fall gem in flight is drawn from its bottom-row cell without the board clip,
				// then the clip is restored.
				if (pos >= JEWELSCOUNT - JEWELSINROW && fallBonus[pos % JEWELSINROW] != null) {
					// draw into full clip region
					g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
					fallBonus[pos % JEWELSINROW].paint(g, x, y, false);
					// draw back in clip region
					g.setClip(rectGameArea.x, rectGameArea.y, rectGameArea.width, rectGameArea.height);
				}
			}
		}

		/* paint selector */
		Sprite sprSelector = Resources.resSprs[Resources.SPR_GAM_SELECTOR];
		// Alternates frames 0 and 1 while a jewel is picked up, frame 1 otherwise.
		sprSelector.setFrame(selectorFrame % 2);
		// Outside STATUS_FALL the selector follows its jewel's slide offset; during a fall it
		// stays on the cell.
		if (status != STATUS_FALL)
			sprSelector.setRefPixelPosition(rectGameArea.x + (selectorPos % JEWELSINROW) * Jewel.BLOCKSIZE + jewels[selectorPos].getDeltaX(), rectGameArea.y + (selectorPos / JEWELSINROW)
					* Jewel.BLOCKSIZE + jewels[selectorPos].getDeltaY());
		else
			sprSelector.setRefPixelPosition(rectGameArea.x + (selectorPos % JEWELSINROW) * Jewel.BLOCKSIZE, rectGameArea.y + (selectorPos / JEWELSINROW) * Jewel.BLOCKSIZE);
		// The selector appears only once a hint has been shown.
		if (bhint)
			sprSelector.paint(g);
		/* flame */
		int delta = (sprFlame.getWidth() - Jewel.BLOCKSIZE) / 2;
		for (int pos = 0; pos < JEWELSCOUNT; pos++) {
			int frame = Flame.getFrame(pos);
			// Only frames 0 to 7 are drawn.
			if (frame >= 0 && frame < 8) {
				int x = rectGameArea.x + (pos % JEWELSINROW) * Jewel.BLOCKSIZE;
				int y = rectGameArea.y + (pos / JEWELSINROW) * Jewel.BLOCKSIZE;
				sprFlame.setRefPixelPosition(jewels[pos].getDeltaX() + x - delta, jewels[pos].getDeltaY() + y - delta);
				sprFlame.setFrame(frame);
				sprFlame.paint(g);
			}
		}
		// Layer 0 is drawn inside the board clip; layer 1, used by the fall-gem particles, is
		// drawn after the clip is lifted.
		Particles.paint(g, 0);

		Storm.paint(g, rectGameArea);
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		Particles.paint(g, 1);
	}

	@Override
	public void load(DataInputStream dis, String rmsName) throws IOException {
		// Reads the fields in save's order; the jewels must already exist from restartGame because
		// each one loads itself. gameMode and gameLevel come first because initLevelVariables
		// needs them.
		this.status = dis.readInt();
		this.gameMode = dis.readInt();
		this.gameLevel = dis.readInt();
		// the level's setup again, for TIMEPERJEWEL, which is not saved; the rest is read below
		initLevelVariables();
		this.timeElapsed = dis.readLong();
		this.score = dis.readInt();
		this.multiplicator = dis.readInt();
		this.hint = dis.readInt();
		this.progressMain = dis.readLong();
		this.progressMainFinal = dis.readLong();
		this.progressSecondaryFinal = dis.readInt();
		this.progressSecondary = dis.readInt();
		this.selectorPos = dis.readInt();
		this.swappedPos = dis.readInt();
		this.isDragged = dis.readBoolean();
		this.totalColors = dis.readInt();
		this.allowEscapeSwap = dis.readBoolean();
		this.maxSpecialGems = dis.readInt();
		// Each cell stores its jewel record followed by its block value, which replaces any layout
		// initLevelVariables built.
		for (int i = 0; i < JEWELSCOUNT; i++) {
			jewels[i].load(dis);
			Block.setValue(i, dis.readInt());
		}
	}

	/**
	 * Writes the fields in load's order; any change must be made in load and setDefault as well.
	 */
	@Override
	public void save(DataOutputStream dos, String rmsName) throws IOException {
		dos.writeInt(this.status);
		dos.writeInt(this.gameMode);
		dos.writeInt(this.gameLevel);
		dos.writeLong(this.timeElapsed);
		dos.writeInt(this.score);
		dos.writeInt(this.multiplicator);
		dos.writeInt(this.hint);
		dos.writeLong(this.progressMain);
		dos.writeLong(this.progressMainFinal);
		dos.writeInt(this.progressSecondaryFinal);
		dos.writeInt(this.progressSecondary);
		dos.writeInt(this.selectorPos);
		dos.writeInt(this.swappedPos);
		dos.writeBoolean(this.isDragged);
		dos.writeInt(this.totalColors);
		dos.writeBoolean(this.allowEscapeSwap);
		dos.writeInt(this.maxSpecialGems);
		for (int i = 0; i < JEWELSCOUNT; i++) {
			jewels[i].save(dos);
			dos.writeInt(Block.getValue(i));
		}
	}

	/**
	 * The default record starts with STATUS_INITLEVEL, the current mode, level 1, no time, score 0
	 * and multiplicator 1, in load's order, with the current jewels and no blocks.
	 */
	@Override
	public void setDefault(DataOutputStream dos, String rmsName) throws IOException {
		dos.writeInt(STATUS_INITLEVEL);
		dos.writeInt(gameMode);
		dos.writeInt(1);
		dos.writeLong(0);
		dos.writeInt(0);
		dos.writeInt(1);
		dos.writeInt(0); // hint
		// Empty gauge with a full value of 1000, so getProgresRate divides by a nonzero value.
		dos.writeLong(0);
		dos.writeLong(1000);
		dos.writeInt(1000); // progressSecondaryFinal;
		dos.writeInt(5);// progressSecondary;
		// Cursor at cell 27 as in restartGame, swap partner 0, nothing picked up, 5 colors, escape
		// step allowed.
		dos.writeInt(27);
		dos.writeInt(0);
		dos.writeBoolean(false);
		dos.writeInt(5);
		dos.writeBoolean(true);
		dos.writeInt(maxSpecialGems);
		for (int i = 0; i < JEWELSCOUNT; i++) {
			jewels[i].save(dos);
			dos.writeInt(0);
		}
	}
}
