/*
 * Lets the player browse game modes, showing each mode's picture, name and a scrollable
 * description inside a framed dialog, and start the chosen one. beforeShow loads resources, lays
 * out hit areas and the text rectangle, then prepares the current mode's description. Every mode
 * change goes back through prepareText, which resets the scroll position. update animates the
 * arrows on each call and scrolls while action 1 or 2 is held, and paint draws from that state.
 * Key releases switch mode, start a ScreenGame or return to the menu, while pointer input maps
 * areas onto simulated key codes and horizontal swipes change mode.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.Game;
import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.SoundSettings;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenGameMode implements IScreen {

	private static int modeNameVPosition;
	private static final int COMP_ID_SOUNDS = 0;
	private static final int COMP_ID_BACK = 1;
	private static final int COMP_ID_MODE = 2;
	private static final int COMP_ID_ARR_LEFT = 3;
	private static final int COMP_ID_ARR_RIGHT = 4;
	private static final int COMP_ID_ARR_UP = 5;
	private static final int COMP_ID_ARR_DOWN = 6;
	private static final int COMP_ID_TEXT = 7;
	private static final int TOTAL_COMP_IDS = 8;

	int mode;
	long modeDelay;
	Rectangle rectDialog, rectSelector;
	private Rectangle rectText;
	private int selectedCompId;
	/**
	 * Hit areas indexed by the COMP_ID constants; the text entry is the same Rectangle object as
	 * rectText, so the text area also maps to key 12.
	 */
	Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
	private String modeText;
	private PreparedText preparedText;
	/**
	 * Pixel offset of the description inside rectText, kept by update between 0 and text height
	 * minus area height.
	 */
	private int textOffsetY;
	/**
	 * Choose which scroll arrows are painted: scrollUP when the text can move back, scrollDOWN
	 * when more text lies below.
	 */
	private boolean scrollUP = false;
	private boolean scrollDOWN = true;
	/**
	 * Value passed to SoundSettings.save: 1 after switching sound on, 0 after switching it off.
	 */
	private int sound = 0;
	
	MainCanvas mainCanvas;
	/**
	 * Index of the shown mode, used both as the modes sprite frame and as an offset into the mode
	 * text ids; mode changes keep it between Game.MODE_ENDLESS and Game.MODE_BLOCKS.
	 */
	private int gameMode;

	public ScreenGameMode(MainCanvas mainCanvas, int gameMode) {
		this.mainCanvas = mainCanvas;
		this.gameMode = gameMode;
	}

	public void beforeShow() {
		Resources.loadImages(new int[] {
				Resources.IMG_MNU_BG, Resources.IMG_MNU_INSTFRAME });
		Resources.loadSprites(new int[] { Resources.SPR_MNU_FK,
				Resources.SPR_MNU_ARROWUPDOWN, Resources.SPR_MNU_ARROWLEFTRIGHT,
				Resources.SPR_MNU_MODES });

		if (Resources.sysFont) {
			preparedText = new PreparedText(Font.getDefaultFont());
			preparedText.setFontColor(0xd2c61c);
		} else {
			Resources.loadGFont(Resources.GFONT_MAIN);
			preparedText = new PreparedText(
					Resources.resGFonts[Resources.GFONT_MAIN]);
		}

		// Runs after the loads because it reads sprite, image and font sizes; prepareText then
		// wraps to the rectText width set here.
		calculatePositions();
		preparedText.setLineHeightCorrection(-2);
		prepareText();
	}

	public void afterHide() {
		Resources.freeImages(new int[] { Resources.IMG_MNU_BG,
				Resources.IMG_MNU_INSTFRAME });
		Resources.freeSprites(new int[] { Resources.SPR_MNU_FK,
				Resources.SPR_MNU_ARROWUPDOWN, Resources.SPR_MNU_ARROWLEFTRIGHT,
				Resources.SPR_MNU_MODES });
		Resources.freeGFont(Resources.GFONT_MAIN);

	}

	public void beforeInteruption() {
	}

	public void afterInteruption() {
		if (MainCanvas.soundManager.IsSoundOn()) {
			MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
		}
	}

	private void calculatePositions() {
		// positions of all elements
		
		int fkWidth = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
		int fkHeight = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();
		int sprArrwUpDownWidth = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN]
				.getWidth();

		int marginLeft = fkWidth;
		int marginTop = MainCanvas.HEIGHT / 2
				- Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() / 2;
		
		rectDialog = new Rectangle(
				marginLeft,
				marginTop,
				MainCanvas.WIDTH - 2 * marginLeft,
				Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight());

		Sprite sprModes = Resources.resSprs[Resources.SPR_MNU_MODES];
		Sprite sprArrow = Resources.resSprs[Resources.SPR_MNU_ARROWLEFTRIGHT];
		Sprite sprArrow2 = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
		
		// game modes
		rectItems[COMP_ID_MODE] = new Rectangle(
				rectDialog.x,
				rectDialog.y + Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getWidth(),
				rectDialog.width,
				sprModes.getHeight());
		
		// mode name
		int fontHeight;
		if (Resources.sysFont)
			fontHeight = Font.getDefaultFont().getHeight();
		else
			fontHeight = Resources.resGFonts[Resources.GFONT_MAIN]
					.getHeight();
		
		// The name line sits half a font height below the mode picture, and lineVPosition a
		// further font height down becomes the top of the up-arrow area; with a 14-pixel font and
		// the picture's bottom at 120 these are 127 and 141.
		modeNameVPosition = rectItems[COMP_ID_MODE].getBottom()
				+ (fontHeight / 2);
		
		int lineVPosition = modeNameVPosition
				+ fontHeight;
		
		// arrows
		Image imgTitle = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		
		// Side arrow areas are one soft-key width wide: the left one at the screen edge, the right
		// one starting at the right edge of the frame image centred on the canvas.
		rectItems[COMP_ID_ARR_LEFT] = new Rectangle(
				0,
				rectDialog.getCenterY(),
				fkWidth,
				sprArrow.getHeight());

		rectItems[COMP_ID_ARR_RIGHT] = new Rectangle(mainCanvas
				.getWidth()
				/ 2
				+ imgTitle.getWidth()
				/ 2,
				rectDialog.getCenterY(),
				fkWidth,
				sprArrow.getHeight());

		// scrollbar arrows
		rectItems[COMP_ID_ARR_UP] = new Rectangle(rectDialog.getCenterX()
				- (sprArrow2.getWidth() >> 1),
				lineVPosition,
				sprArrow2.getWidth(),
				sprArrow2.getHeight() << 1);

		// Both scroll arrow areas are twice the sprite height; the down one starts three sprite
		// heights above the dialog bottom.
		rectItems[COMP_ID_ARR_DOWN] = new Rectangle(
				rectDialog.getCenterX()
				- (sprArrow2.getWidth() >> 1),
				rectDialog.getBottom() - sprArrow2.getHeight()*3,
				sprArrow2.getWidth(),
				sprArrow2.getHeight() << 1);
		
		// FKs
		rectItems[COMP_ID_SOUNDS] = new Rectangle(
				0,
				MainCanvas.HEIGHT - fkHeight,
				fkWidth,
				fkHeight);
		
		rectItems[COMP_ID_BACK] = new Rectangle(
				MainCanvas.WIDTH - fkWidth,
				MainCanvas.HEIGHT - fkHeight,
				fkWidth,
				fkHeight);
		
		// text
		int rectTextTop = rectItems[COMP_ID_ARR_UP].getBottom();		
		// Spans the frame width minus one up/down-arrow width per side and starts half a font
		// height above the up-arrow area's bottom. In the height, / binds tighter than >>, so the
		// frame term is (height / 4) >> 1, an eighth: 25 for a 200-pixel frame.
		rectText = new Rectangle(
				mainCanvas.getWidth() / 2 -
				Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() / 2 + sprArrwUpDownWidth,
				rectTextTop - fontHeight / 2,
				Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() - sprArrwUpDownWidth * 2,				
				rectDialog.getBottom() - rectTextTop + 4 - (Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() / 4 >> 1) - sprArrow2.getHeight());
		
		rectItems[COMP_ID_TEXT] = rectText;
	}

	private void prepareText() {
		textOffsetY = 0;

		// Names and descriptions are looked up at a base id plus gameMode, so each kind of text
		// must occupy consecutive ids in mode order.
		modeText = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(gameMode + Resources.TEXT_MODE1_NAME);

		preparedText.prepareText(
				Resources.resTexts[Resources.TEXT_MAIN].getHashedString(gameMode + Resources.TEXT_MODE1_COMM),
				rectText.width);
		// textOffsetY was just reset to 0, so this only tests fit: text that fits shows no scroll
		// arrows, and longer text starts with only the down arrow.
		if ( rectText.height >= preparedText.getTextHeight() && textOffsetY == 0) {
			scrollUP = false;
			scrollDOWN = false;
		} else {
			scrollDOWN = true;
			scrollUP = false;
		}
	}

	public void update(long lastRunLenght) {
		updateArrow();
		updateUpDownArrow();

		// Action 1 scrolls back by half a line per update while held; with a 14-pixel font that is
		// 7 pixels, so an offset of 3 becomes -4, is clamped to 0 below, and the up arrow is
		// hidden.
		if (Keys.isActionPressed(1)) {

			if (Resources.sysFont) {
				textOffsetY -= Font.getDefaultFont().getHeight() >> 1;
				scrollUP = true;
				scrollDOWN = true;
			} else {
				if (rectText.height < preparedText.getTextHeight()) {
					textOffsetY -= Resources.resGFonts[Resources.GFONT_MAIN]
							.getHeight() >> 1;
				}
				scrollUP = true;
				scrollDOWN = true;
			}

			if (textOffsetY < 0) {
				textOffsetY = 0;
				scrollUP = false;
				scrollDOWN = true;
			}

			mainCanvas.repaint();
		} else if (Keys.isActionPressed(2)) {

			// Action 2 scrolls forward only when the text is taller than its area, stopping at
			// maxOffsetY; 130 pixels of text in a 100-pixel area moves 0, 7, … 28, then 35 is
			// clamped to 30 and the down arrow is hidden.
			int maxOffsetY = preparedText.getTextHeight() - rectText.height;
			if (preparedText.getTextHeight() > rectText.height) {

				if (Resources.sysFont) {
					textOffsetY += Font.getDefaultFont().getHeight() >> 1;
					scrollUP = true;
					scrollDOWN = true;
				} else {
					textOffsetY += Resources.resGFonts[Resources.GFONT_MAIN]
							.getHeight() >> 1;
					scrollUP = true;
					scrollDOWN = true;
				}
				if (textOffsetY > maxOffsetY) {
					textOffsetY = maxOffsetY;
					scrollUP = true;
					scrollDOWN = false;
				}
				mainCanvas.repaint();
			}
		}
	}

	public void paint(Graphics g) {
		// background
		g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0,
				20);
		paintDialog(g);
		paintFK(g);
	}

	private int deltaX = 0;
	private int deltaY = 0;
	private boolean arrowReturning = false;
	private boolean scrollArrowReturning = false;

	/**
	 * Moves deltaX one pixel per call from 0 to 15 and back; each end is held one extra call while
	 * the direction flips, so a full swing takes 32 calls. updateUpDownArrow does the same over 0
	 * to 4.
	 */
	private void updateArrow() {
		if (!arrowReturning) {
			if (deltaX < 15) {
				deltaX++;
			} else if (deltaX == 15) {
				arrowReturning = true;
			}
		} else {
			if (deltaX > 0) {
				deltaX--;
			} else if (deltaX == 0) {
				arrowReturning = false;
			}
		}
		mainCanvas.repaint();
	}

	private void updateUpDownArrow() {
		if (!scrollArrowReturning) {
			if (deltaY < 4) {
				deltaY++;
			} else if (deltaY == 4) {
				scrollArrowReturning = true;
			}
		} else {
			if (deltaY > 0) {
				deltaY--;
			} else if (deltaY == 0) {
				scrollArrowReturning = false;
			}
		}
		mainCanvas.repaint();
	}

	private void paintDialog(Graphics g) {
		
		Image imgTitle = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.getCenterY(), 3);
		
		paintDialogItems(g);

		Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_ARROWLEFTRIGHT];
		sprArrows.setFrame(0);
		// The left arrow (frame 0) sits just left of the frame and the right arrow (frame 1) just
		// right of it, each pushed outward by deltaX.
		sprArrows.setPosition(
				mainCanvas.getWidth() / 2
						- imgTitle.getWidth() / 2 - sprArrows.getWidth() -deltaX,
				rectDialog.getCenterY());

		sprArrows.paint(g);

		sprArrows.setFrame(1);
		sprArrows.setPosition(
				mainCanvas.getWidth() / 2
						+ imgTitle.getWidth() / 2 + deltaX,
				rectDialog.getCenterY());
		sprArrows.paint(g);
	}

	private void paintDialogItems(Graphics g) {

		Sprite sprModes = Resources.resSprs[Resources.SPR_MNU_MODES];
		sprModes.setFrame(gameMode);
		// HEIGHT/2 - frameHeight/2 equals the dialog's y, so the picture is drawn one and a half
		// up/down-arrow heights below the dialog top.
		sprModes.setPosition(
				rectDialog.getCenterX() - sprModes.getWidth() / 2,
				Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getHeight() / 2
						+ Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN]
								.getHeight() + (MainCanvas.HEIGHT >> 1)
						- (Resources.resImgs[Resources.IMG_MNU_INSTFRAME]
								.getHeight() >> 1));
		sprModes.paint(g);

		// mode name
		if (Resources.sysFont) {
			// The name is centred on the dialog with anchor 17 (TOP|HCENTER), its top one and a
			// half font heights above the up-arrow area; the bitmap-font branch uses the same
			// position and anchor value.
			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			g.drawString(modeText,
					rectDialog.getCenterX(),
					rectItems[COMP_ID_ARR_UP].y
							- Font.getDefaultFont().getHeight()
							- Font.getDefaultFont().getHeight() / 2,
					17);
		} else {
			GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
			font.drawString(g,
					modeText.toCharArray(),
					rectDialog.getCenterX(),
					rectItems[COMP_ID_ARR_UP].y
							- font.getHeight() - font.getHeight() / 2,
					17);
		}

		// text
		preparedText.drawText(g, rectText, textOffsetY, 20);

		// scroll bar
		if (preparedText.getTextHeight() >= rectText.height) {
			// Scroll arrows appear only when the text is at least as tall as its area; the up
			// arrow bobs upward and the down arrow downward by deltaY.
			Sprite sprArrows2 = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
			if (scrollUP) {
				sprArrows2.setFrame(1);
				sprArrows2.setPosition(rectItems[COMP_ID_ARR_UP].x,
						rectItems[COMP_ID_ARR_UP].y-deltaY);
				sprArrows2.paint(g);
			}
			if (scrollDOWN) {
				sprArrows2.setFrame(0);
				sprArrows2.setPosition(rectItems[COMP_ID_ARR_DOWN].x,
						rectItems[COMP_ID_ARR_DOWN].y+deltaY);
				sprArrows2.paint(g);
			}
		}
	}

	private void paintFK(Graphics g) {
		Sprite sprFK = Resources.resSprs[Resources.SPR_MNU_FK];
		// Frame 7 is shown while sound is on and 8 while it is off; frame 5 is the back key.
		sprFK.setFrame(MainCanvas.soundManager.IsSoundOn() ? 7 : 8);
		sprFK.setPosition(rectItems[COMP_ID_SOUNDS].x,
				rectItems[COMP_ID_SOUNDS].y);
		sprFK.paint(g);

		sprFK.setFrame(5);
		sprFK.setPosition(rectItems[COMP_ID_BACK].x,
				rectItems[COMP_ID_BACK].y);
		sprFK.paint(g);
	}

	public void keyPressed(int keyCode) {

	}

	public void keyReleased(int keyCode) {
		if (Keys.isFKRightCode(keyCode)) {
			mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas,
					ScreenMenu.COMP_ID_NONE));
		} else if (Keys.isActionGeneratedByKey(3, keyCode)) {

			// Action 3 steps to the previous mode, wrapping from Game.MODE_ENDLESS to
			// Game.MODE_BLOCKS, and action 4 below wraps the other way; both treat the modes as
			// one consecutive range.
			gameMode--;
			if (gameMode < Game.MODE_ENDLESS) {
				gameMode = Game.MODE_BLOCKS;
			}

			prepareText();
		} else if (Keys.isActionGeneratedByKey(4, keyCode)) {

			gameMode++;
			if (gameMode > Game.MODE_BLOCKS) {
				gameMode = Game.MODE_ENDLESS;
			}

			prepareText();

		} else if (Keys.isActionGeneratedByKey(5, keyCode)) {
			// Action 5 installs the game screen for the chosen mode, stops the menu music and
			// starts the game music only when sound is on.
			ScreenGame gameScreen = new ScreenGame(mainCanvas, gameMode);
			mainCanvas.changeLastActiveScreen(gameScreen);

			MainCanvas.soundManager.Stop();
			if (MainCanvas.soundManager.IsSoundOn()) {
				MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
			}
		}

		mainCanvas.repaint();
	}
	
	private int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	private boolean tapped = false;

	public void pointerPressed(int x, int y) {
		x1 = x;
		y1 = y;
		for (int i = 0; i < rectItems.length; i++) {
			if (rectItems[i].contains(x, y)) {
				// component selected
				selectedCompId = i;
				switch (selectedCompId) {
				case COMP_ID_SOUNDS:
					// The sound key toggles on press and stores the new setting at once, without
					// simulating a key.
					if (MainCanvas.soundManager.IsSoundOn()) {
						sound = 0;
						MainCanvas.soundManager.SetSoundOn(false);
						MainCanvas.soundManager.Stop();
					} else {
						sound = 1;
						MainCanvas.soundManager.SetSoundOn(true);
						MainCanvas.soundManager
								.Play(Sounds.MUSIC_MENU, -1);
					}					
					SoundSettings.save(sound);
					break;
				case COMP_ID_BACK:
					// Other areas inject key codes into the canvas: -7 back, 11 and 13 the side
					// arrows, 9 and 15 the scroll arrows, 12 the mode picture and text.
					mainCanvas.keyPressed(-7);// FK right
					break;
				case COMP_ID_MODE:
					mainCanvas.keyPressed(12);
					break;
				case COMP_ID_ARR_LEFT:
					mainCanvas.keyPressed(11);
					break;
				case COMP_ID_ARR_RIGHT:
					mainCanvas.keyPressed(13);
					break;
				case COMP_ID_ARR_UP:
					mainCanvas.keyPressed(9);
					break;
				case COMP_ID_ARR_DOWN:
					mainCanvas.keyPressed(15);
					break;
				case COMP_ID_TEXT:
					mainCanvas.keyPressed(12);
					break;

				default:
					mainCanvas.keyPressed(12);
					break;
				}
				break;
			}
		}
	}

	public void pointerDragged(int x, int y) {
		// Leaving the selected area clears its key in Keys directly, so the isKeyPressed checks in
		// pointerReleased skip the release and the action is cancelled.
		if (!rectItems[selectedCompId].contains(x, y)) {
			// no longer selected
			switch (selectedCompId) {
			case COMP_ID_SOUNDS:
				Keys.keyReleased(-6);
				break;
			case COMP_ID_BACK:
				Keys.keyReleased(-7);
				break;
			case COMP_ID_MODE:
				Keys.keyReleased(12);
				break;
			case COMP_ID_ARR_LEFT:
				Keys.keyReleased(11);
				break;
			case COMP_ID_ARR_RIGHT:
				Keys.keyReleased(13);
				break;
			case COMP_ID_ARR_UP:
				Keys.keyReleased(9);
				break;
			case COMP_ID_ARR_DOWN:
				Keys.keyReleased(15);
				break;
			case COMP_ID_TEXT:
				Keys.keyReleased(12);
				break;

			default:
				Keys.keyReleased(12);
				break;
			}
		}
	}
	

	private void nextMode() {
		gameMode++;
		if (gameMode > Game.MODE_BLOCKS) {
			gameMode = Game.MODE_ENDLESS;
		}

		prepareText();
		mainCanvas.repaint();
	}

	private void previousMode() {
		gameMode--;
		if (gameMode < Game.MODE_ENDLESS) {
			gameMode = Game.MODE_BLOCKS;
		}

		prepareText();
		mainCanvas.repaint();
	}

	public void pointerReleased(int x, int y) {
		x2 = x;
		y2 = y;
		// A horizontal move of more than 20 pixels is a swipe: pressing at x 100 and releasing at
		// 130 passes 130 > 120 and shows the next mode. The pressed keys are reset so the area's
		// simulated key is not completed below.
		if (!tapped) {
			if (x2 > x1 + 20) {
				nextMode();
				Keys.resetAllPressedKeysAndActions();
			} else if (x2 + 20 < x1) {
				previousMode();
				Keys.resetAllPressedKeysAndActions();
			} else {
				// Otherwise the release counts as a tap. While tapped is set, swipe detection is
				// skipped until a branch below clears it.
				tapped = true;
			}
		}

		// Completes the key pressed in pointerPressed if it is still marked pressed; every branch
		// clears tapped, so it never carries over to the next release.
		switch (selectedCompId) {
		case COMP_ID_SOUNDS:
			if (Keys.isKeyPressed(-6)) {
				mainCanvas.keyReleased(-6);
				SoundSettings.save(sound);
			}
			tapped = false;
			break;
		case COMP_ID_BACK:
			// FK right
			if (Keys.isKeyPressed(-7)) {
				mainCanvas.keyReleased(-7);
			}
			tapped = false;
			break;
		case COMP_ID_MODE:

			// The mode picture and text respond only to a tap, never to a swipe that began on
			// them.
			if (tapped && Keys.isKeyPressed(12)) {
				mainCanvas.keyReleased(12);
			}
			tapped = false;
			break;
		case COMP_ID_ARR_LEFT:
			if (Keys.isKeyPressed(11)) {
				mainCanvas.keyReleased(11);
			}
			tapped = false;
			break;
		case COMP_ID_ARR_RIGHT:
			if (Keys.isKeyPressed(13)) {
				mainCanvas.keyReleased(13);
			}
			tapped = false;
			break;
		case COMP_ID_ARR_UP:
			if (Keys.isKeyPressed(9)) {
				mainCanvas.keyReleased(9);
			}
			tapped = false;
			break;
		case COMP_ID_ARR_DOWN:
			if (Keys.isKeyPressed(15)) {
				mainCanvas.keyReleased(15);
			}
			tapped = false;
			break;
		case COMP_ID_TEXT:

			if (tapped && Keys.isKeyPressed(12)) {
				mainCanvas.keyReleased(12);
			}
			tapped = false;
			break;

		default:
			if (Keys.isKeyPressed(12)) {
				mainCanvas.keyReleased(12);
			}

			tapped = false;
			break;
		}
	}

}
