/*
 * Runs the in-game screen of a jewel board game. Each update call advances RMSObjects.game and
 * moves a status field between play, a pause menu, a result dialog, a resume question, a level
 * info dialog and a scrolling instructions page, and paint and the key and touch handlers each
 * branch on that status. beforeShow loads images, sprites and fonts, computes every layout
 * rectangle once, then starts a game and, when a readable save exists for the mode, asks whether
 * to continue it. The game is written to a per-mode record store when play is paused, and that
 * store is deleted at game over or when the player declines to resume. Touch input joins the key
 * path by injecting key codes through the canvas on press and release.
 */
package sk.minotra.jewelexplosion.screen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.Common;
import sk.minotra.jewelexplosion.Game;
import sk.minotra.jewelexplosion.Jewel;
import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.RMSObjects;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.SoundSettings;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenGame implements IScreen {
	/**
	 * Values of status. Each one selects a branch in paint, paintFK, keyReleased,
	 * existComponentInState and the pointer handlers, so a new state needs a case in each of them.
	 */
	private static final int STATUS_GAME = 0;
	private static final int STATUS_INGAMEMENU = 1;
	private static final int STATUS_RESULTDIALOG = 2;
	private static final int STATUS_QUESTION = 3;
	private static final int STATUS_INFODIALOG = 4;
	private static final int STATUS_INSTRUCTIONS = 5;

	private int interuption = 0;
	
	/**
	 * Holds one STATUS_ value; starts at STATUS_GAME and may already be STATUS_QUESTION when
	 * beforeShow finds a saved game.
	 */
	private int status;
	private MainCanvas mainCanvas;

	/**
	 * Indices into rectItems; TOTAL_COMP_IDS sizes that array. Hint and menu are the two soft-key
	 * slots at the bottom corners, the arrow ids bound the instructions scroll arrows, and the
	 * rest are pause-menu rows.
	 */
	private static final int COMP_ID_HINT = 0;
	private static final int COMP_ID_MENU = 1;
	private static final int COMP_ID_RESUME = 2;
	private static final int COMP_ID_RESTART = 3;
	private static final int COMP_ID_SOUNDS = 4;
	private static final int COMP_ID_MAINMENU = 5;
	private static final int COMP_ID_INSTRUCTION = 6;
	private static final int COMP_ID_ARR_UP = 7;
	private static final int COMP_ID_ARR_DOWN = 8; 
	private static final int TOTAL_COMP_IDS = 9; 
	/**
	 * Index of the touched or highlighted component. It starts at 0, the hint id, which
	 * keyReleasedMenuGame does not handle, so the first menu key only moves the highlight to
	 * Resume.
	 */
	private int selectedCompId;
	private int gameMode;
	private String modeText;
	/**
	 * Pixel width of a full progress bar; paintPanelTop clips the fill to a share of it.
	 */
	private static int PROGRESWIDTH;
	private static int X1;
	private static int X2;
	private static int DSP_X;
	
	/**
	 * These prepared texts are static and are rebuilt on every beforeShow with the font chosen
	 * there.
	 */
	private static PreparedText preparedInstructionsText;
	private Rectangle rectTextInstrructions;
	private Rectangle rectDialogInstructions;
	
	/**
	 * Scroll offset of the instructions text in pixels, kept between 0 and the text height minus
	 * the text box height by textMove, dragUp and dragDown.
	 */
	private int textOffsetY;
	private Rectangle rect;
	private Rectangle rectText;
	private static PreparedText preparedText1;
	private static PreparedText preparedText2;
	

	/**
	 * Layout and touch rectangles indexed by the COMP_ID_ constants, all filled in
	 * calculatePositions.
	 */
	private Rectangle[] rectItems;
	private Rectangle rectDialog;
	/**
	 * The 8 by 8 jewel board; touches inside it go to the game only while playing.
	 */
	private Rectangle rectGameArea;
	private int recordBlink;
	private boolean scrollUP;
	private boolean scrollDOWN;
	private int sound;
	/**
	 * Bob offset of the scroll arrows, stepped between 0 and 4 by updateArrow; arrowReturning says
	 * whether it is currently counting down.
	 */
	private int deltaY;
	private boolean arrowReturning;
	
	private boolean needRepaint;

	/**
	 * Only stores the canvas and mode; resources, layout and the game itself are set up later in
	 * beforeShow. scrollDOWN starts true because the instructions open at their top.
	 */
	public ScreenGame(MainCanvas mainCanvas, int gameMode) {
		this.rectItems = new Rectangle[TOTAL_COMP_IDS];
		scrollUP = false;
		scrollDOWN = true;
		sound = 0;
		deltaY=0;
		arrowReturning=false;
		this.mainCanvas = mainCanvas;
		this.gameMode = gameMode;
		status = STATUS_GAME;
	}

	public void beforeShow() {
		// Everything calculatePositions measures must be loaded first, since it reads sprite and
		// image sizes from Resources.
		Resources.loadImages(new int[] { Resources.IMG_MNU_BG, Resources.IMG_GAM_STAT, Resources.IMG_GAM_ED, Resources.IMG_MNU_FRAME, Resources.IMG_MNU_INSTFRAME, Resources.IMG_GAM_DARK_TILE, Resources.IMG_GAM_BRIGHT_TILE });
		Resources.loadSprites(new int[] { Resources.SPR_MNU_SLCTR, Resources.SPR_MNU_ARROWUPDOWN, Resources.SPR_GAM_PNLCR, Resources.SPR_GAM_BNSESC, Resources.SPR_GAM_BNSBOMB, Resources.SPR_GAM_BLOCK, Resources.SPR_GAM_PARTICLES, Resources.SPR_GAM_ICO, Resources.SPR_GAM_SELECTOR, Resources.SPR_GAM_PROGRES, Resources.SPR_GAM_BNSFALLF, Resources.SPR_GAM_DIAROTATE, Resources.SPR_GAM_FLAME, Resources.SPR_GAM_BNSSPECTRUM, Resources.SPR_GAM_BNSBOMBB, Resources.SPR_GAM_BNSCROSS, Resources.SPR_GAM_PANELS, Resources.SPR_MNU_FK, Resources.SPR_GAM_BLOCK, Resources.SPR_GAM_BNSBOMB });
		// screen sizes with a dedicated layout (panel at the top, drawer below the board)
		if ((MainCanvas.HEIGHT == 1920) || (MainCanvas.HEIGHT == 1440) || (MainCanvas.HEIGHT == 1280) || (MainCanvas.HEIGHT == 1024) || (MainCanvas.HEIGHT == 854) || (MainCanvas.HEIGHT == 800) || (MainCanvas.HEIGHT == 696) || (MainCanvas.HEIGHT == 960) || (MainCanvas.HEIGHT == 348) || (MainCanvas.HEIGHT == 432) || ((MainCanvas.HEIGHT == 640) && (MainCanvas.WIDTH == 360)) || ((MainCanvas.HEIGHT == 400) && (MainCanvas.WIDTH == 240))) {
			// Exactly one of the drawer image and the panel image is loaded. The same list of
			// screen sizes is tested again in calculatePositions, paintPanelTop and
			// paintPanelBottom, and those copies must match, or a painter would read the image
			// that was not loaded here.
			Resources.loadImage(Resources.IMG_GAM_DOWN);
		} else {
			Resources.loadImage(Resources.IMG_GAM_PANEL);
		}
		Resources.loadSprites(new int[] { Resources.SPR_GAM_MNUITEMS });
		// Must run before the texts below are prepared, because their wrap widths come from
		// rectTextInstrructions, rectText and rectDialog.
		calculatePositions();
		
		// With the system font, the three texts use the default font in one yellow colour;
		// otherwise they use the main bitmap font. The game bitmap font is loaded in both branches
		// because the panels draw score, level and progress with it.
		if(Resources.sysFont){
			Resources.loadGFont(Resources.GFONT_GAME);
			preparedInstructionsText = new PreparedText(Font.getDefaultFont());
			preparedInstructionsText.setFontColor(0xd2c61c);
			preparedText1 = new PreparedText(Font.getDefaultFont());
			preparedText1.setFontColor(0xd2c61c);
			preparedText2 = new PreparedText(Font.getDefaultFont());
			preparedText2.setFontColor(0xd2c61c);
		}
		else{	
			Resources.loadGFonts(new int[] { Resources.GFONT_MAIN, Resources.GFONT_GAME });
			preparedInstructionsText = new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
			preparedText1 = new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
			preparedText2 = new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
			Resources.loadGFont(Resources.GFONT_MAIN);

		}
		// The instructions page is the instructions text, a blank line, then the touch controls
		// text, wrapped to the width of the instructions text box.
		preparedInstructionsText.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS)+"\n\n"+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_CONTROLS_TOUCH),rectTextInstrructions.width);
		preparedInstructionsText.setLineHeightCorrection(-2);
	
		// Wrapped 10 pixels narrower than rectText; paintInfoText draws it for the new-gem
		// message, while preparedText2 carries the less-time message.
		preparedText1.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_NEWGEM), rectText.width-10);
		preparedText1.setLineHeightCorrection(-2);
		preparedText2.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LESSTIME),rectDialog.width);
		preparedText2.setLineHeightCorrection(-2);
		// A fresh level 1 game with score 0 is started before the store is looked up, so getMode
		// returns the requested mode and there is a valid game if nothing can be loaded.
		RMSObjects.game.restartGame(gameMode, 1, 0);
		int id = getRMSConnectIdByGameType(RMSObjects.game.getMode());
		RMSObjects.createRMSConnect(id);
		// A store that exists but fails to load is deleted and the fresh game is kept, with game
		// music restarted if sound is on. A successful load keeps the loaded game and opens the
		// resume question instead of play.
		if (RMSObjects.rmsConnects[id].isExist()) {
			if (!RMSObjects.rmsConnects[id].load()) {
				RMSObjects.rmsConnects[id].delete();
				RMSObjects.game.restartGame(gameMode, 1, 0);
				MainCanvas.soundManager.Stop();
				if(MainCanvas.soundManager.IsSoundOn())
					MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
			} else {
				status = STATUS_QUESTION;
			}
		}
		
		DSP_X = 5;
		
		if (MainCanvas.WIDTH == 128) {
			DSP_X = 5;
		}	
		Sprite spr = Resources.resSprs[Resources.SPR_GAM_ICO];
		if((RMSObjects.game.getMode()!=Game.MODE_FALL)&&(RMSObjects.game.getMode()!=Game.MODE_ESCAPE))
		{
			X1 = rectItems[COMP_ID_HINT].width;
			X2 = ((MainCanvas.WIDTH * 2) / 3);
		}	
		else
		{
			X1 = (rectGameArea.getCenterX()-spr.getWidth())-DSP_X;	
			X2 = rectItems[COMP_ID_MENU].x-spr.getWidth()-DSP_X;
		}	
		}

	// maps a game mode to the id of its saved-game record store
	private int getRMSConnectIdByGameType(int type) {
		// Modes other than the four listed share store id 1.
		int id = 1;
		switch (type) {
		case Game.MODE_ACTION:
			id = 2;
			break;
		case Game.MODE_ESCAPE:
			id = 3;
			break;
		case Game.MODE_FALL:
			id = 4;
			break;
		case Game.MODE_BLOCKS:
			id = 5;
			break;
	
		default:
			break;
		}

		return id;
	}
	
	
	
	/**
	 * Frees both the panel and drawer images although beforeShow loads only one, and releases the
	 * record store connection of the current mode.
	 */
	public void afterHide() {
		Resources.freeImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_GAM_PANEL, Resources.IMG_GAM_STAT, Resources.IMG_GAM_ED, Resources.IMG_GAM_DARK_TILE, Resources.IMG_GAM_BRIGHT_TILE, Resources.IMG_MNU_INSTFRAME, Resources.IMG_MNU_FRAME, Resources.IMG_GAM_DOWN});
		Resources.freeSprites(new int[]{Resources.SPR_MNU_SLCTR, Resources.SPR_MNU_ARROWUPDOWN, Resources.SPR_MNU_FK, Resources.SPR_GAM_DIAROTATE, Resources.SPR_GAM_PANELS, Resources.SPR_GAM_PNLCR, Resources.SPR_GAM_BNSBOMBB, Resources.SPR_GAM_BNSSPECTRUM, Resources.SPR_GAM_BNSFALLF, Resources.SPR_GAM_BNSESC, Resources.SPR_GAM_PROGRES, Resources.SPR_GAM_ICO, Resources.SPR_GAM_SELECTOR, Resources.SPR_GAM_BLOCK, Resources.SPR_GAM_PARTICLES, Resources.SPR_GAM_BNSCROSS, Resources.SPR_GAM_FLAME, Resources.SPR_GAM_BNSBOMB});
		Resources.freeSprites(new int[]{Resources.SPR_GAM_MNUITEMS, Resources.SPR_GAM_PANELS});
		Resources.freeGFont(Resources.GFONT_MAIN);
		Resources.freeGFont(Resources.GFONT_GAME);
		RMSObjects.freeRMSConnect(getRMSConnectIdByGameType(RMSObjects.game.getMode()));		
	}

	/**
	 * While playing, an interruption saves the game and opens the pause menu, so play does not go
	 * on unseen; any other state is left as it is. Sound stops in all cases.
	 */
	public void beforeInteruption() {
		if (status==STATUS_GAME) {
			setGameMenuStatus();
		}
		MainCanvas.soundManager.Stop();
	}



	/**
	 * Restarts the game music only when sound is switched on; status is not changed, so a paused
	 * game stays in the menu.
	 */
	public void afterInteruption() {
		if(MainCanvas.soundManager.IsSoundOn())
			MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
	}

	private void calculatePositions() {
		// The board is 8 blocks square, so its side is BLOCKSIZE shifted left by 3. With 30-pixel
		// blocks on a 240-pixel-wide screen the side is 240 and x is (240 minus 240) halved, which
		// is 0.
		Jewel.BLOCKSIZE = Resources.resSprs[Resources.SPR_GAM_BLOCK].getWidth();
		if ((MainCanvas.HEIGHT == 1920) || (MainCanvas.HEIGHT == 1440) || (MainCanvas.HEIGHT == 1280) || (MainCanvas.HEIGHT == 1024) || (MainCanvas.HEIGHT == 854) || (MainCanvas.HEIGHT == 800) || (MainCanvas.HEIGHT == 696) || (MainCanvas.HEIGHT == 960) || (MainCanvas.HEIGHT == 348) || (MainCanvas.HEIGHT == 432) || ((MainCanvas.HEIGHT == 640) && (MainCanvas.WIDTH == 360)) || ((MainCanvas.HEIGHT == 400) && (MainCanvas.WIDTH == 240))) {
			// On the listed sizes the board starts right under the top panel sprite; otherwise it
			// is centred vertically, e.g. height 320 with side 240 gives y = 40.
			rectGameArea = new Rectangle((MainCanvas.WIDTH - (Jewel.BLOCKSIZE << 3)) >> 1, Resources.resSprs[Resources.SPR_GAM_PANELS].getHeight(), Jewel.BLOCKSIZE << 3, Jewel.BLOCKSIZE << 3);
		} else {
			rectGameArea = new Rectangle((MainCanvas.WIDTH - (Jewel.BLOCKSIZE << 3)) >> 1, (MainCanvas.HEIGHT - (Jewel.BLOCKSIZE << 3)) >> 1, Jewel.BLOCKSIZE << 3, Jewel.BLOCKSIZE << 3);
	
		}
		// The board width is scaled by 256 and split into 15 or 48 steps; a 240-pixel board gives
		// 61440 / 48 = 1280.
		if (MainCanvas.HEIGHT == 1920)
			Jewel.MOVE_VELOCITY = (rectGameArea.width << 8) / 15;
		else
			Jewel.MOVE_VELOCITY = (rectGameArea.width << 8) / 48;
		// Half the extra width of the bomb and cross sprites over one block, so they can be
		// centred on a block; a 40-pixel bomb on 30-pixel blocks gives 5.
		Jewel.DSP_BNSBOMB = (Resources.resSprs[Resources.SPR_GAM_BNSBOMB].getWidth() - Jewel.BLOCKSIZE) >> 1;
		Jewel.DSP_BNSCROSS = (Resources.resSprs[Resources.SPR_GAM_BNSCROSS].getWidth() - Jewel.BLOCKSIZE) >> 1;
		int fkw = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
		int fkh = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();
		// Hint sits in the bottom-left corner and menu in the bottom-right, each the size of one
		// soft-key frame.
		rectItems[COMP_ID_HINT] = new Rectangle(0, MainCanvas.HEIGHT - fkh, fkw, fkh);
		rectItems[COMP_ID_MENU] = new Rectangle(MainCanvas.WIDTH - fkw, MainCanvas.HEIGHT - fkh, fkw, fkh);	
			int spw = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getWidth();
			int sph = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getHeight();
			// Below height 320 the dialog uses two thirds of the frame height and its top is a
			// third of the frame above centre; from 320 up the full frame is centred. Height 240
			// with a 150-pixel frame gives y = 70 and height 100.
			int y = (MainCanvas.HEIGHT >> 1) - Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight() / 3;
			int dialogHeight = (Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight() * 2) / 3;
			if (MainCanvas.HEIGHT >= 320) {
				y = (MainCanvas.HEIGHT >> 1)- (Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight() >> 1);	
				dialogHeight = Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight();
			}
			// The dialog spans the width between the two soft-key columns.
			rectDialog = new Rectangle(fkw, y, MainCanvas.WIDTH - (fkw << 1), dialogHeight);		
			// The instructions dialog is the centred instructions frame narrowed by one arrow
			// width on each side and moved down by a soft-key height plus an arrow height.
			rectDialogInstructions = new Rectangle(mainCanvas.getWidth() / 2- Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth()/ 2+spw,(MainCanvas.HEIGHT>>1)-(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() >>1)+fkh+sph,( Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() -spw*2),Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() - fkw-sph);
					
			// rectText is the lower half of rectDialog.
			rectText = new Rectangle(rectDialog.x, rectDialog.y+rectDialog.height/2, rectDialog.width,rectDialog.height/2);
			// The text box is inset 16 pixels on the left, made 36 pixels narrower, and shortened
			// by one and a half eighths of the frame height; a 320-pixel frame loses 40 + 20 = 60
			// pixels.
			int textIntY = (Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight())/8;
			rectTextInstrructions= new Rectangle(rectDialogInstructions.x+16,rectDialogInstructions.y,rectDialogInstructions.width -16*2-4, rectDialogInstructions.height-textIntY-(textIntY>>1));
			Sprite spr = Resources.resSprs[Resources.SPR_GAM_MNUITEMS];
			// The four menu rows are stacked one sprite height apart, starting two heights above
			// the vertical centre so the block is centred; with height 320 and 30-pixel rows they
			// start at 100, 130, 160 and 190. Each y += runs before its rectangle is built.
			y = (MainCanvas.HEIGHT >> 1) - (spr.getHeight() << 1);
			int x = (MainCanvas.WIDTH >> 1) - (spr.getWidth() >> 1);
			int rectdlogX = rectDialog.getCenterX();
			rectItems[COMP_ID_RESUME] = new Rectangle(x, y, spr.getWidth(), spr.getHeight());
			rectItems[COMP_ID_RESTART] = new Rectangle(x, y += spr.getHeight(), spr.getWidth(), spr.getHeight());
			// The sounds toggle shares the hint slot, so both rectangles cover the same
			// bottom-left corner.
			rectItems[COMP_ID_SOUNDS] = new Rectangle(0, MainCanvas.HEIGHT - fkh, fkw, fkh);
			rectItems[COMP_ID_INSTRUCTION] = new Rectangle(x, y += spr.getHeight(), spr.getWidth(), spr.getHeight());
			rectItems[COMP_ID_MAINMENU] = new Rectangle(x, y += spr.getHeight(), spr.getWidth(),spr.getHeight());
			// Each arrow rect is twice the arrow height tall; the up arrow ends at the top of the
			// text box and the down arrow starts at its bottom, both centred on the dialog.
			rectItems[COMP_ID_ARR_UP] = new Rectangle(rectdlogX-(spw>>1),rectTextInstrructions.y-(sph<<1),spw,(sph<<1));
			rectItems[COMP_ID_ARR_DOWN] = new Rectangle(rectdlogX-(spw>>1),rectTextInstrructions.getBottom(),spw,(sph<<1));
			// The default is 194/240 of the screen width, e.g. 300 gives 242; the known widths
			// below replace it with fixed values.
			PROGRESWIDTH = (MainCanvas.WIDTH * 194) / 240;
			if (MainCanvas.WIDTH == 128) 
				PROGRESWIDTH = 108;
			else if (MainCanvas.WIDTH == 176) 
				PROGRESWIDTH = 140;
			else if (MainCanvas.WIDTH == 208)
				PROGRESWIDTH = 160;
			else if (MainCanvas.WIDTH == 220)
				PROGRESWIDTH = 126;
			else if (MainCanvas.WIDTH == 240)
				PROGRESWIDTH = 194;
			else if (MainCanvas.WIDTH == 320) {
				if(MainCanvas.HEIGHT == 480)
					PROGRESWIDTH = 256;
				else
					PROGRESWIDTH = 178;
				}
			else if (MainCanvas.WIDTH == 352)
				PROGRESWIDTH = 282;
			else if (MainCanvas.WIDTH == 360)
				PROGRESWIDTH = 288;
			else if (MainCanvas.WIDTH == 480) {
				if(MainCanvas.HEIGHT >= 640)
					PROGRESWIDTH = 390;
				else
					PROGRESWIDTH = 194;
				
			}
			else if (MainCanvas.WIDTH == 540)
				PROGRESWIDTH = 438;
		
	}

	/**
	 * Called per tick. Only play advances the game; the result dialog only animates the record
	 * text, and the instructions page bobs the arrows and polls the scroll keys.
	 */
	public void update(long time) {
		if (status == STATUS_GAME) {
			RMSObjects.game.update(time);
			// A finished level is checked before game over, so a tick that reports both shows the
			// level result.
			if(RMSObjects.game.isLevelDone()) {
				status=STATUS_RESULTDIALOG;
			} else if (RMSObjects.game.isGameOver()) {
				status=STATUS_RESULTDIALOG;
				recordBlink=-1;
				// The blink starts only for a score strictly above the stored top; an equal score
				// does not count.
				int topScore=getTopScore();
				int actualScore=RMSObjects.game.getScore();
				if(topScore < actualScore)
				{
					recordBlink=0;	
				}
				// The save is removed when the game ends, so the next beforeShow does not offer a
				// finished game for resume.
				int id = getRMSConnectIdByGameType(RMSObjects.game.getMode());
				if (RMSObjects.rmsConnects[id].isExist()) {
					RMSObjects.rmsConnects[id].delete();
				}
			}
			mainCanvas.repaint();
		}
		if( status==STATUS_RESULTDIALOG && recordBlink>=0)
		{	
			// recordBlink counts 0..9 and wraps. It only advances while it is not negative. It stays -1
			// unless the final score beats the stored top score.
			recordBlink++;
			recordBlink=recordBlink%10;
			mainCanvas.repaint();
		}	
		if( status==STATUS_INSTRUCTIONS){	
			// Both run on every tick of this state, so scrolling repeats for as long as Keys
			// reports the up or down action pressed.
			updateArrow();
			textMove();
		}
	}
	
	private void updateArrow()
	{ 	
			// deltaY climbs 0 to 4, holds one tick while the direction flips, falls to 0 and holds
			// again, giving a 10-tick cycle.
			if(!arrowReturning)
			{	
				if(deltaY<4)deltaY++;
				else if(deltaY==4) arrowReturning=true;
			}	
			else
			{	
				if(deltaY>0)deltaY--;
				else if(deltaY==0) arrowReturning=false;
			}
	     	mainCanvas.repaint();	
	}	
	
	/**
	 * Polls Keys: action 1 scrolls toward the top and action 2 toward the bottom, by half a font
	 * height per call; a 16-pixel font gives 8 pixels. Both arrow flags are true except at a
	 * clamped end.
	 */
	public void  textMove(){
		needRepaint = false;
			if (Keys.isActionPressed(1)) {
		
				if (Resources.sysFont) {
					textOffsetY -= Font.getDefaultFont().getHeight() >> 1;
					scrollUP = true;
					scrollDOWN = true;
				} else {
					textOffsetY -= Resources.resGFonts[Resources.GFONT_MAIN].getHeight() >> 1;
					scrollUP = true;
					scrollDOWN = true;
				}
				if (textOffsetY < 0) {
					textOffsetY = 0;
					scrollUP = false;
					scrollDOWN =  true;
				}
				needRepaint = true;
				
			} else if (Keys.isActionPressed(2)) {
				// With 300 pixels of text in a 200-pixel box the offset stops at 100, where the
				// down arrow is hidden.
				int maxOffsetT = preparedInstructionsText.getTextHeight() - rectTextInstrructions.height;
			
				if (Resources.sysFont) {
					textOffsetY += Font.getDefaultFont().getHeight() >> 1;
					scrollUP = true;
					scrollDOWN = true;
				} else {
					textOffsetY += Resources.resGFonts[Resources.GFONT_MAIN].getHeight() >> 1;
					scrollUP = true;
					scrollDOWN = true;
				}
				if (textOffsetY > maxOffsetT) {
					textOffsetY = maxOffsetT;
					scrollUP = true;
					scrollDOWN = false;
				}
				needRepaint = true;	
			}
	
			if (needRepaint) {
				mainCanvas.repaint();
			}	
	}
	
	public void paint(Graphics g) {
		// Anchor 20 is TOP | LEFT, so the background is drawn from the screen's top-left corner
		// under every state.
		g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, 20);		
			switch (status) {
			case STATUS_GAME:
				// During play a black fill covers the background, then the board, both panels and
				// the soft keys are drawn in that order, so the keys stay on top.
				paintBgGame(g);
				RMSObjects.game.paint(g);
				paintPanelTop(g);
				paintPanelBottom(g);
				paintFK(g);
				break;
			case STATUS_INGAMEMENU:
				paintMenuDialog(g);
				paintMenuDialogItems(g);
				paintFK(g);
				break;
			case STATUS_RESULTDIALOG:
				paintTextDialog(g);
				paintResultText(g);
				paintFK(g);
				break;
			case STATUS_QUESTION:
				paintTextDialog(g);
				paintQuestionText(g);
				paintFK(g);
				break;
			case STATUS_INFODIALOG:
				paintTextDialog(g);
				paintInfoText(g);
				paintFK(g);
				break;
			case STATUS_INSTRUCTIONS:
				paintInstructions(g);
				paintFK(g);
			break;
			
			}
		}
	
	
	private void paintInstructions(Graphics g){
		
		Image dialog=Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		g.drawImage(dialog, (mainCanvas.getWidth()/2)-(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth()/2), (mainCanvas.getHeight()/2)-(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight()/2), 20);
		
		// The arrows appear only when the instructions text is at least as tall as rectText. The
		// up arrow is lifted by deltaY and the down arrow lowered by it, so they move apart and
		// back as deltaY cycles.
		if(preparedInstructionsText.getTextHeight()>= rectText.height){
			Sprite spr = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
			if (scrollUP) {
				spr.setFrame(1);
				spr.setPosition(rectItems[COMP_ID_ARR_UP].x, rectItems[COMP_ID_ARR_UP].getBottom() - spr.getHeight()-deltaY);
				spr.paint(g);
			}

			if (scrollDOWN) {
				spr.setFrame(0);
				spr.setPosition(rectItems[COMP_ID_ARR_DOWN].x, rectItems[COMP_ID_ARR_DOWN].y+deltaY);
				spr.paint(g);
			}
		}
		// textOffsetY shifts the text inside rectTextInstrructions.
		preparedInstructionsText.drawText(g,rectTextInstrructions, textOffsetY, 20);
		
	}
	
	private void paintBgGame(Graphics g) {
    	// Resets the clip to the full screen first, since the panel painting narrows it.
    	g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		g.setColor(0x000000);
		g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
	}

	private void paintPanelTop(Graphics g) {
		Sprite spr = Resources.resSprs[Resources.SPR_GAM_PROGRES];
		Sprite spr0 = Resources.resSprs[Resources.SPR_GAM_PANELS];
		if (!((MainCanvas.HEIGHT == 1920) || (MainCanvas.HEIGHT == 1440) || (MainCanvas.HEIGHT == 1280) || (MainCanvas.HEIGHT == 1024) || (MainCanvas.HEIGHT == 854) || (MainCanvas.HEIGHT == 800) || (MainCanvas.HEIGHT == 696) || (MainCanvas.HEIGHT == 960) || (MainCanvas.HEIGHT == 348) || (MainCanvas.HEIGHT == 432) || ((MainCanvas.HEIGHT == 640) && (MainCanvas.WIDTH == 360)) || ((MainCanvas.HEIGHT == 400) && (MainCanvas.WIDTH == 240)))) {
			// Board bottom minus board height is the board top, so panel frame 0 ends exactly
			// where the board starts.
			spr0.setPosition(0, rectGameArea.getBottom() - rectGameArea.height - spr0.getHeight());
			spr0.setFrame(0);
			spr0.paint(g);
			int levelDeltaY = Resources.resImgs[Resources.IMG_GAM_PANEL].getHeight()/2;
			// levelDeltaY is half the height of the panel image, and the progress bar is centred
			// horizontally on the board.
			spr.setPosition(rectGameArea.getCenterX() - (spr.getWidth() >> 1), ((rectGameArea.y -levelDeltaY )+ spr0.getHeight() / 4));
			spr.setFrame(1);
			spr.paint(g);
			// The clip keeps the bar's left part, PROGRESWIDTH times the progress rate shifted
			// right by 8, limited to the area above the board; a rate of 128 on a 194-pixel bar
			// shows 97 pixels of frame 1. The clip is reset after each clipped paint so later
			// drawing is not cut off.
			g.setClip(rectGameArea.getCenterX() - (PROGRESWIDTH >> 1), 0, (PROGRESWIDTH * RMSObjects.game.getProgresRate()) >> 8, rectGameArea.y);
			spr.setFrame(1);
			spr.paint(g);
			g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
			spr.setFrame(0);
			spr.paint(g);
			g.setClip(rectGameArea.getCenterX() - (PROGRESWIDTH >> 1), 0, (PROGRESWIDTH * RMSObjects.game.getProgresRate()) >> 8, rectGameArea.y);
			spr.setFrame(1);
			spr.paint(g);
			g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
			// Only the fall and escape modes show the progress text, drawn centred over an extra
			// image.
			if ((RMSObjects.game.getMode() == Game.MODE_FALL) || (RMSObjects.game.getMode() == Game.MODE_ESCAPE)) {
				GFont tmpGFont = Resources.resGFonts[Resources.GFONT_GAME];
				
				g.drawImage(Resources.resImgs[Resources.IMG_GAM_ED], rectGameArea.getCenterX(), (rectGameArea.y-levelDeltaY) + spr0.getHeight() / 4-1, 17);
				tmpGFont.drawString(g,RMSObjects.game.getProgresText().toCharArray() , rectGameArea.getCenterX(), (rectGameArea.y-levelDeltaY)+ spr0.getHeight() /4-1+ Resources.resImgs[Resources.IMG_GAM_ED].getHeight() /4, 17);
				
			}				
		} else {
			// On the listed sizes the panel sprite sits at the screen top and the bar is centred
			// on the panel's middle line.
			spr0.setPosition(0, 0);
			spr0.setFrame(0);
			spr0.paint(g);
			int levelDeltaY = spr0.getHeight()/2;
			spr.setPosition(rectGameArea.getCenterX() - (spr.getWidth() >> 1), levelDeltaY - spr.getHeight() / 2);
			spr.setFrame(1);
			spr.paint(g);
			g.setClip(rectGameArea.getCenterX() - (PROGRESWIDTH >> 1), 0, (PROGRESWIDTH * RMSObjects.game.getProgresRate()) >> 8, rectGameArea.y);
			spr.setFrame(1);
			spr.paint(g);
			g.setClip(0, 0, MainCanvas.WIDTH,MainCanvas.HEIGHT);
			spr.setFrame(0);
			spr.paint(g);
			g.setClip(rectGameArea.getCenterX() - (PROGRESWIDTH >> 1), 0, (PROGRESWIDTH * RMSObjects.game.getProgresRate()) >> 8, rectGameArea.y);
			spr.setFrame(1);
			spr.paint(g);
			g.setClip(0, 0, MainCanvas.WIDTH,MainCanvas.HEIGHT);
			if ((RMSObjects.game.getMode() == Game.MODE_FALL) || (RMSObjects.game.getMode() == Game.MODE_ESCAPE)) {
				GFont tmpGFont = Resources.resGFonts[Resources.GFONT_GAME];
				g.drawImage(Resources.resImgs[Resources.IMG_GAM_ED], rectGameArea.getCenterX(), levelDeltaY- spr.getHeight() / 2-1, 17);
				tmpGFont.drawString(g,RMSObjects.game.getProgresText().toCharArray(),rectGameArea.getCenterX(),(levelDeltaY-spr.getHeight() / 2-1)+Resources.resImgs[Resources.IMG_GAM_ED].getHeight() /4, 17);
				
				
			}		
		}
	}

	/**
	 * Draws panel frame 1 under the board and a stats image with two icons; the score follows the
	 * first icon and the level the second.
	 */
	private void paintPanelBottom(Graphics g) {
		Image imgBgStat = Resources.resImgs[Resources.IMG_GAM_STAT];
		Sprite spr = Resources.resSprs[Resources.SPR_GAM_PANELS];
		if (!((MainCanvas.HEIGHT == 1920) || (MainCanvas.HEIGHT == 1440) || (MainCanvas.HEIGHT == 1280) || (MainCanvas.HEIGHT == 1024) || (MainCanvas.HEIGHT == 854) || (MainCanvas.HEIGHT == 800) || (MainCanvas.HEIGHT == 696) || (MainCanvas.HEIGHT == 960) || (MainCanvas.HEIGHT == 348) || (MainCanvas.HEIGHT == 432) || ((MainCanvas.HEIGHT == 640) && (MainCanvas.WIDTH == 360)) || ((MainCanvas.HEIGHT == 400) && (MainCanvas.WIDTH == 240)))) {
			spr.setPosition(0, rectGameArea.getBottom());
			spr.setFrame(1);
			spr.paint(g);
			Sprite spriteNum = Resources.resSprs[Resources.SPR_GAM_ICO];
			GFont smallGFont = Resources.resGFonts[Resources.GFONT_GAME];
			
			int dx = mainCanvas.getWidth()/2;
			// The stats image is anchored bottom-centre (33), with its bottom edge a quarter of
			// its own height above the screen bottom.
			int dy = mainCanvas.getHeight()-imgBgStat.getHeight()/4;
			g.drawImage(imgBgStat, dx, dy, 33);
			spriteNum.setFrame(0);
			spriteNum.setPosition(dx + 1 - imgBgStat.getWidth() / 2 +spriteNum.getWidth() * 2, (dy - imgBgStat.getHeight() + spriteNum.getHeight()));
			spriteNum.paint(g);
			spriteNum.setFrame(1);
			spriteNum.setPosition(spriteNum.getWidth()/2+dx +spriteNum.getWidth(), (dy - imgBgStat.getHeight() + spriteNum.getHeight()));
			spriteNum.paint(g);			
			smallGFont.drawString(g,Integer.toString(RMSObjects.game.getScore()).toCharArray(), spriteNum.getWidth() / 2 + (dx + 1 - imgBgStat.getWidth() / 2 + spriteNum.getWidth() * 3), (dy - imgBgStat.getHeight() +spriteNum.getHeight()/2) + spriteNum.getHeight(), 6);
			smallGFont.drawString(g,Integer.toString (RMSObjects.game.getLevel()).toCharArray(), spriteNum.getWidth() * 3 + (dx + 1), (dy - imgBgStat.getHeight() +spriteNum.getHeight()/2) + spriteNum.getHeight(), 6);
		}
		else
		{	
			Image imgDrawer = Resources.resImgs[Resources.IMG_GAM_DOWN];
			spr.setPosition(0, rectGameArea.getBottom());
			spr.setFrame(1);
			spr.paint(g);
			// On the listed sizes a drawer image fills the space below the bottom panel, and the
			// stats image is anchored so its bottom lies half its height above the panel's lower
			// edge.
			g.drawImage(imgDrawer, 0, rectGameArea.getBottom()+spr.getHeight(), 20);
			Sprite spriteNum = Resources.resSprs[Resources.SPR_GAM_ICO];
			GFont smallGFont = Resources.resGFonts[Resources.GFONT_GAME];
			int dx = mainCanvas.getWidth()/2;
			int dy =rectGameArea.getBottom()+spr.getHeight()-imgBgStat.getHeight()/2;
			g.drawImage(imgBgStat, dx, dy, 33);
			spriteNum.setFrame(0);
			spriteNum.setPosition(dx + 1 - imgBgStat.getWidth() / 2 +spriteNum.getWidth() * 2, (dy -2- imgBgStat.getHeight() + spriteNum.getHeight()));
			spriteNum.paint(g);
			spriteNum.setFrame(1);
			spriteNum.setPosition(spriteNum.getWidth() +dx,(dy -2- imgBgStat.getHeight() + spriteNum.getHeight()));
			spriteNum.paint(g);			
			smallGFont.drawString(g,Integer.toString(RMSObjects.game.getScore()).toCharArray(), spriteNum.getWidth() / 2 + (dx + 1 - imgBgStat.getWidth() / 2 + spriteNum.getWidth() * 3), (dy - imgBgStat.getHeight() +spriteNum.getHeight()/2) + spriteNum.getHeight()-2, 6);
			smallGFont.drawString(g,Integer.toString (RMSObjects.game.getLevel()).toCharArray(), spriteNum.getWidth() * 3 + (dx + 1), (dy - imgBgStat.getHeight() +spriteNum.getHeight()/2) + spriteNum.getHeight()-2, 6);
	}
	}
	
	/**
	 * Soft-key frames depend on status, and each slot is drawn at its rectItems position. In the
	 * result dialog both slots appear after game over, but only the left one after a finished
	 * level.
	 */
	private void paintFK(Graphics g) {
		Sprite sprFK = Resources.resSprs[Resources.SPR_MNU_FK];
		if (status == STATUS_GAME) {
			sprFK.setFrame(6);
			sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
			sprFK.paint(g);
			sprFK.setFrame(2);
			sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
			sprFK.paint(g);
		
		} else if (status == STATUS_RESULTDIALOG) {
			if (RMSObjects.game.isGameOver()) {
				sprFK.setFrame(9);
				sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
				sprFK.paint(g);
				sprFK.setFrame(0);
				sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
				sprFK.paint(g);
			} else if (RMSObjects.game.isLevelDone()) {
				sprFK.setFrame(3);
				sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
				sprFK.paint(g);
			}
		} else if (status == STATUS_QUESTION) {
			sprFK.setFrame(3);
			sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
			sprFK.paint(g);
			sprFK.setFrame(4);
			sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
			sprFK.paint(g);
		} else if (status == STATUS_INFODIALOG) {
			sprFK.setFrame(3);
			sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
			sprFK.paint(g);
		} else if (status == STATUS_INGAMEMENU) {
			sprFK.setPosition(rectItems[COMP_ID_SOUNDS].x, rectItems[COMP_ID_SOUNDS].y);
			int volumeOnId = 0;
			// The sounds slot shows frame 8 while sound is off and frame 7 while it is on.
			if (MainCanvas.soundManager.IsSoundOn()) {
				volumeOnId = -1;
			}
			sprFK.setFrame(8 + volumeOnId);
			sprFK.paint(g);

		}
		else if (status == STATUS_INSTRUCTIONS) {
			sprFK.setFrame(5);
			sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
			sprFK.paint(g);
		}

	}

	private void paintMenuDialog(Graphics g) {
		Image dialog = Resources.resImgs[Resources.IMG_MNU_BG];
		// The same background is drawn again before the menu frame, centred on the canvas.
		g.drawImage(dialog, 0, 0, 20);
		Image dTitle = Resources.resImgs[Resources.IMG_MNU_FRAME];
		g.drawImage(dTitle, (mainCanvas.getWidth()/2)-(Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth()/2), (mainCanvas.getHeight()/2)-(Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight()/2), 20);
	}

	private  void paintTextDialog(Graphics g) {
		Image bg = Resources.resImgs[Resources.IMG_MNU_BG];
		g.drawImage(bg, 0, 0, 20);
		Image dialog=Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		g.drawImage(dialog, (mainCanvas.getWidth()/2)-(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth()/2), (mainCanvas.getHeight()/2)-(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight()/2), 20);
	}

	/**
	 * Draws the level and score lines around the screen middle: the first line is anchored
	 * bottom-centre (33) on the middle and the score top-centre (17) just below it.
	 */
	private void paintResultText(Graphics g) {
	
		if (RMSObjects.game.isLevelDone()) {
			if ( Resources.sysFont) {
				g.setColor(0xd2c61c);
				g.setFont(Font.getDefaultFont());
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVEL) + " " + Integer.toString(RMSObjects.game.getLevel()) ,rectDialog.getCenterX(),mainCanvas.getHeight()/2, 33);
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_SCORE) + " " + Common.scoreToPrint(RMSObjects.game.getScore()),rectDialog.getCenterX(),mainCanvas.getHeight()/2+Font.getDefaultFont().getHeight()/2+4, 17);
					} else {
					GFont gf = Resources.resGFonts[Resources.GFONT_MAIN];
					gf.drawString(g,(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVEL) + " " + Integer.toString(RMSObjects.game.getLevel())).toCharArray() ,rectDialog.getCenterX(),mainCanvas.getHeight()/2, 33);
					gf.drawString(g,(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_SCORE) + " " + Common.scoreToPrint(RMSObjects.game.getScore())).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2+gf.getHeight()/2+4, 17);
					
				}

		} else if (RMSObjects.game.isGameOver()) {
			// A message of 0 shows only the game-over title; any other value is used as a text id
			// for a second line under it.
			int message = RMSObjects.game.getGameOverMessage();
			if ( Resources.sysFont) {
				g.setColor(0xd2c61c);
				g.setFont(Font.getDefaultFont());
				if (message == 0) {
					g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_GAMEOVER),rectDialog.getCenterX(),mainCanvas.getHeight()/2-Font.getDefaultFont().getHeight()/2, 33);
				} else {
					g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_GAMEOVER),rectDialog.getCenterX(),mainCanvas.getHeight()/2-Font.getDefaultFont().getHeight()/2+4, 33);
					g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(message),rectDialog.getCenterX(),mainCanvas.getHeight()/2+Font.getDefaultFont().getHeight()/2+2, 33);
				}		
			
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_SCORE) + " " + Common.scoreToPrint(RMSObjects.game.getScore()),rectDialog.getCenterX(),mainCanvas.getHeight()/2+Font.getDefaultFont().getHeight()/2+4, 17);
			
			} else {
				GFont gf = Resources.resGFonts[Resources.GFONT_MAIN];
				if (message == 0) {
					gf.drawString(g,Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_GAMEOVER).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2-gf.getHeight()/2, 33);
				} else {
					gf.drawString(g,Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_GAMEOVER).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2-gf.getHeight()/2+4, 33);
					gf.drawString(g,Resources.resTexts[Resources.TEXT_MAIN].getHashedString(message).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2+gf.getHeight()/2+4, 33);
				}
				
				gf.drawString(g,(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_SCORE) + " " + Common.scoreToPrint(RMSObjects.game.getScore())).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2+gf.getHeight()/2, 17);
				// Text 27 is drawn for recordBlink 0..4 of the cycle, never while it is -1.
				if(recordBlink>=0 && recordBlink/5==0)
				gf.drawString(g,Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_NEWRECORD).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2+gf.getHeight()*3/2+4, 17);
		
		}

	}
	}
	/**
	 * Reads the score of the first entry in the local score list for the current mode. It returns
	 * 0 when the list is null or empty, so then any positive score counts as a record.
	 */
	private int getTopScore() {
		int score = 0;
		Vector v = RMSObjects.localScores.getScoresForGame(RMSObjects.game.getMode());
		int size = 0;
		if (v != null) {
			size = v.size();
		}
		if (size > 0) {
			PowV2ScoreItem psi = (PowV2ScoreItem) v.elementAt(0);
			score = psi.scoreValue;
		}
		return score;
	}

	/**
	 * The continue question is drawn top-centred on the screen middle; the soft keys that answer
	 * it come from paintFK.
	 */
	private void paintQuestionText(Graphics g) {
		if ( Resources.sysFont) {
			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_CONTINUE),rectDialog.getCenterX(),mainCanvas.getHeight()/2, 17);
		} else {
			GFont gf = Resources.resGFonts[Resources.GFONT_MAIN];
			gf.drawString(g,Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_CONTINUE).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2, 17);
		}
		
	}

	private void paintInfoText(Graphics g) {
		int message = 0;
		
		int fkw = Resources.resSprs[Resources.SPR_MNU_FK].getWidth() / 4;
		
		// rect is rebuilt on every paint, inset from rectDialog by a quarter of the soft-key
		// width.
		rect = new Rectangle(rectDialog.x + fkw, mainCanvas.getHeight() / 2- Font.getDefaultFont().getHeight() / 2,rectDialog.width - fkw, Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth());
		
		// Endless mode announces a new gem at levels 3, 5 and 7. Other modes add less time at 2,
		// 4, 6 and every level above 7. Any other level, including 1, has no message.
		if (RMSObjects.game.getMode() == Game.MODE_ENDLESS) {
			if (RMSObjects.game.getLevel() == 3) {
				message = Resources.TEXT_NEWGEM;
			} else if (RMSObjects.game.getLevel() == 5) {
				message = Resources.TEXT_NEWGEM;
			} else if (RMSObjects.game.getLevel() == 7) {
				message = Resources.TEXT_NEWGEM;
			} 
		} else {
			if (RMSObjects.game.getLevel() == 2) {
				message = Resources.TEXT_LESSTIME;
			} else if (RMSObjects.game.getLevel() == 3) {
				message = Resources.TEXT_NEWGEM;
			} else if (RMSObjects.game.getLevel() == 4) {
				message = Resources.TEXT_LESSTIME;
			} else if (RMSObjects.game.getLevel() == 5) {
				message = Resources.TEXT_NEWGEM;
			} else if (RMSObjects.game.getLevel() == 6) {
				message = Resources.TEXT_LESSTIME;
			} else if (RMSObjects.game.getLevel() == 7) {
				message = Resources.TEXT_NEWGEM;
			} else if (RMSObjects.game.getLevel() > 7) {
				message = Resources.TEXT_LESSTIME;
			}
		}
		// With no message the status switches straight to play from inside paint, so the dialog is
		// skipped and the next frame shows the board.
		if (message == 0) {
			status = STATUS_GAME;
		} else if ( Resources.sysFont) {
			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			if (message == Resources.TEXT_NEWGEM) {
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVEL) + " " + Integer.toString (RMSObjects.game.getLevel()),rectDialog.getCenterX(),mainCanvas.getHeight()/2-Font.getDefaultFont().getHeight()-2, 33);
				preparedText1.drawText(g,rect, 0, 17);
				Sprite spr = Resources.resSprs[Resources.SPR_GAM_DIAROTATE];
				if(rectText.y+preparedText1.getTextHeight()+spr.getHeight()<rectDialog.getBottom())
				spr.setFrame(((RMSObjects.game.getLevel()-1)/2+3)*6);
				spr.setPosition(rectDialog.getCenterX() -(spr.getWidth()>>1) ,mainCanvas.getHeight()/2+preparedText1.getTextHeight());
				spr.paint(g);
			
			} else {
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVEL) + " " + Integer.toString(RMSObjects.game.getLevel()) ,rectDialog.getCenterX(),mainCanvas.getHeight()/2-Font.getDefaultFont().getHeight()-2, 33);
				preparedText2.drawText(g,rectDialog, 0, 17);
			}
		} else {
			GFont gf = Resources.resGFonts[Resources.GFONT_MAIN];
			if (message == Resources.TEXT_NEWGEM) {
				gf.drawString(g,(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVEL) + " " + Integer.toString(RMSObjects.game.getLevel())).toCharArray(),rectDialog.getCenterX(),mainCanvas.getHeight()/2-gf.getHeight()/2-2, 33);
				preparedText1.drawText(g,rect, 0, 17);
				Sprite spr = Resources.resSprs[Resources.SPR_GAM_DIAROTATE];
				if(rectText.y+preparedText1.getTextHeight()+spr.getHeight()<rectDialog.getBottom())
				spr.setFrame(((RMSObjects.game.getLevel()-1)/2+3)*6);
				spr.setPosition(rectDialog.getCenterX() -(spr.getWidth()>>1) ,mainCanvas.getHeight()/2+preparedText1.getTextHeight());
				spr.paint(g);
			} 
			else {
				gf.drawString(g,(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_LEVEL) + " " + Integer.toString(RMSObjects.game.getLevel())).toCharArray() ,rectDialog.getCenterX(),mainCanvas.getHeight()/2-gf.getHeight()*2-4, 33);
				preparedText2.drawText(g,rect, 0, 17);
			}
		
		}
	}

	
	/**
	 * Each row uses a pair of frames, the second being the highlighted one: Resume 0/1, Restart
	 * 2/3, Main menu 4/5, Instructions 6/7.
	 */
	private void paintMenuDialogItems(Graphics g) {
		Sprite spr = Resources.resSprs[Resources.SPR_GAM_MNUITEMS];
		spr.setPosition(rectItems[COMP_ID_RESUME].x, rectItems[COMP_ID_RESUME].y);
		spr.setFrame(0 + ((selectedCompId == COMP_ID_RESUME) ? 1 : 0));
		spr.paint(g);
		spr.setPosition(rectItems[COMP_ID_RESTART].x, rectItems[COMP_ID_RESTART].y);
		spr.setFrame(2 + ((selectedCompId == COMP_ID_RESTART) ? 1 : 0));
		spr.paint(g);
		spr.setPosition(rectItems[COMP_ID_INSTRUCTION].x, rectItems[COMP_ID_INSTRUCTION].y);
		spr.setFrame(6 + ((selectedCompId == COMP_ID_INSTRUCTION) ? 1 : 0));
		spr.paint(g);
		spr.setPosition(rectItems[COMP_ID_MAINMENU].x, rectItems[COMP_ID_MAINMENU].y);
		spr.setFrame(4 + ((selectedCompId == COMP_ID_MAINMENU) ? 1 : 0));
		spr.paint(g);
	}

	/**
	 * For the selected row, a mirrored selector is drawn just left of the menu frame and an
	 * unmirrored one at its right edge, both at the row's y.
	 */
	public void paintMenuDialogSelector(Graphics g) {
		Sprite sprKEY = Resources.resSprs[Resources.SPR_MNU_SLCTR];
		if (selectedCompId == COMP_ID_RESUME) {
			sprKEY.setFrame(0);
			sprKEY.setTransform(Sprite.TRANS_MIRROR);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 - Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2 - sprKEY.getWidth(), rectItems[COMP_ID_RESUME].y);
			sprKEY.paint(g);
			sprKEY.setTransform(Sprite.TRANS_NONE);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 + Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2, rectItems[COMP_ID_RESUME].y);
			sprKEY.paint(g);
		} else if (selectedCompId == COMP_ID_RESTART) {
			sprKEY.setFrame(0);
			sprKEY.setTransform(Sprite.TRANS_MIRROR);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 - Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2 - sprKEY.getWidth(), rectItems[COMP_ID_RESTART].y);
			sprKEY.paint(g);
			sprKEY.setTransform(Sprite.TRANS_NONE);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 + Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2, rectItems[COMP_ID_RESTART].y);
			sprKEY.paint(g);
		} else if (selectedCompId == COMP_ID_INSTRUCTION) {
			sprKEY.setFrame(0);
			sprKEY.setTransform(Sprite.TRANS_MIRROR);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 - Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2 - sprKEY.getWidth(), rectItems[COMP_ID_INSTRUCTION].y);
			sprKEY.paint(g);
			sprKEY.setTransform(Sprite.TRANS_NONE);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 + Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2, rectItems[COMP_ID_INSTRUCTION].y);
			sprKEY.paint(g);
		} else if (selectedCompId == COMP_ID_MAINMENU) {
			sprKEY.setFrame(0);
			sprKEY.setTransform(Sprite.TRANS_MIRROR);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 - Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2 - sprKEY.getWidth(), rectItems[COMP_ID_MAINMENU].y);
			sprKEY.paint(g);
			sprKEY.setTransform(Sprite.TRANS_NONE);
			sprKEY.setPosition(mainCanvas.getWidth() / 2 + Resources.resImgs[Resources.IMG_MNU_FRAME].getWidth() / 2, rectItems[COMP_ID_MAINMENU].y);
			sprKEY.paint(g);
		}

	}

	public void keyPressed(int keyCode) {
	}

	/**
	 * Dispatches a released key by status and always repaints afterwards. During play the right
	 * soft key pauses through setGameMenuStatus, which also saves, and actions 3, 4, 1, 2 and 5
	 * reach moveLeft, moveRight, moveUp, moveDown and DragOrDrop.
	 */
	public void keyReleased(int keyCode) {
		if(status == STATUS_GAME ) {	
		if (Keys.isFKRightCode(keyCode) ) {
			
			setGameMenuStatus();
			
		} else if ( Keys.isActionGeneratedByKey(3, keyCode)) {
			RMSObjects.game.moveLeft();
		} else if ( Keys.isActionGeneratedByKey(4, keyCode)) {
			RMSObjects.game.moveRight();
		
		} else if ( Keys.isActionGeneratedByKey(1, keyCode)) {
			RMSObjects.game.moveUp();
		} else if ( Keys.isActionGeneratedByKey(2, keyCode)) {
			RMSObjects.game.moveDown();
	
		} else if ( Keys.isActionGeneratedByKey(5, keyCode)) {
			RMSObjects.game.DragOrDrop();
		}
		} else if(status == STATUS_INGAMEMENU){
		
			// The right soft key leaves the menu back to play whatever row is highlighted.
			if (Keys.isFKRightCode(keyCode) ) {
			status = STATUS_GAME;
			
			} else {
				keyReleasedMenuGame(keyCode);
			}
		
		} else if (status==STATUS_RESULTDIALOG) {
			
			keyReleasedResult(keyCode);
		} else if (status==STATUS_QUESTION) {
			// On the resume question, the right soft key discards the stored game and starts a new
			// level-1 game. The left soft key, or touching its slot, keeps the loaded game.
			if (Keys.isFKRightCode(keyCode)) {
				int id = getRMSConnectIdByGameType(RMSObjects.game.getMode());
				RMSObjects.rmsConnects[id].delete();
				RMSObjects.game.restartGame(RMSObjects.game.getMode(), 1, 0);
				status = STATUS_GAME;
			} else if (Keys.isFKLeftCode(keyCode)) {
				status = STATUS_GAME;
			}
		} else if (status==STATUS_INFODIALOG) {
			// Only the left soft key closes the level info dialog.
			if (Keys.isFKLeftCode(keyCode)) {
				status = STATUS_GAME;
			}
		} else if( status==STATUS_INSTRUCTIONS){	
			// Leaving the instructions resets the scroll position and arrows, so they reopen at
			// the top.
			if (Keys.isFKRightCode(keyCode)) {	
				
				status = STATUS_INGAMEMENU;
				textOffsetY =0;
				scrollUP=false;
				scrollDOWN=true;
				
			}
		}	
		mainCanvas.repaint();
	}

	/**
	 * Creates the mode's record store if needed and saves the running game before opening the
	 * pause menu; beforeShow later loads this save and offers to resume it.
	 */
	private void setGameMenuStatus() {
		int id = getRMSConnectIdByGameType(RMSObjects.game.getMode());
		if (!RMSObjects.rmsConnects[id].isExist())
		{
			RMSObjects.rmsConnects[id].create();
			
		}
		RMSObjects.rmsConnects[id].save();
		status = STATUS_INGAMEMENU;				
		
		System.out.println(""+selectedCompId+" "+selectedCompId+" "+selectedCompId+" "+selectedCompId+" "+selectedCompId+" "+selectedCompId);
		
			
	}

	/**
	 * Action 1 moves the highlight up and action 2 down through Resume, Restart, Instructions and
	 * Main menu, wrapping at both ends; action 5 runs the highlighted row.
	 */
	private void keyReleasedMenuGame(int keyCode) {
		
		switch (selectedCompId) {
		case COMP_ID_RESUME:
			if (Keys.isActionGeneratedByKey(1, keyCode)) {
				selectedCompId = COMP_ID_MAINMENU;
			} else if (Keys.isActionGeneratedByKey(2, keyCode)) {
				selectedCompId = COMP_ID_RESTART;
			} else if (Keys.isActionGeneratedByKey(5,keyCode)) {
				status = STATUS_GAME;
			}
			break;
		case COMP_ID_RESTART:
			if (Keys.isActionGeneratedByKey(1, keyCode)) {
				selectedCompId = COMP_ID_RESUME;
			} else if (Keys.isActionGeneratedByKey(2, keyCode)) {
				selectedCompId = COMP_ID_INSTRUCTION;
			} else if (Keys.isActionGeneratedByKey(5,keyCode)) {
				// Restart begins a new level 1 game with score 0 in the same mode.
				RMSObjects.game.restartGame(RMSObjects.game.getMode(), 1, 0);
				status = STATUS_GAME;
			}
			break;
		case COMP_ID_INSTRUCTION:
			if (Keys.isActionGeneratedByKey(1, keyCode)) {
				selectedCompId = COMP_ID_RESTART;
			} else if (Keys.isActionGeneratedByKey(2, keyCode)) {
				selectedCompId = COMP_ID_MAINMENU;
			} else if (Keys.isActionGeneratedByKey(5,keyCode)) {
				status = STATUS_INSTRUCTIONS;
			}
			break;	
		case COMP_ID_MAINMENU:
			if (Keys.isActionGeneratedByKey(1, keyCode)) {
				selectedCompId = COMP_ID_INSTRUCTION;
			} else if (Keys.isActionGeneratedByKey(2, keyCode)) {
				selectedCompId = COMP_ID_RESUME;
			} else if (Keys.isActionGeneratedByKey(5,keyCode)) {
				// Main menu replaces this screen with the game mode screen for the current mode,
				// and switches to menu music only when sound is on.
				mainCanvas.changeLastActiveScreen(new ScreenGameMode(mainCanvas, RMSObjects.game.getMode()));
			
				if(MainCanvas.soundManager.IsSoundOn())
				{
					MainCanvas.soundManager.Stop();
					MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
				}	
			}
			break;

	
		// Any other id, such as the hint or menu id left by a touch, only resets the highlight to
		// Resume and repaints.
		default:
			selectedCompId = COMP_ID_RESUME;
			mainCanvas.repaint();
		}
	}

	/**
	 * After game over, the right soft key opens score entry with the final score and the left one
	 * starts again at level 1. After a finished level, either soft key starts the next level.
	 */
	private void keyReleasedResult(int keyCode) {
		if (RMSObjects.game.isGameOver()) {
			if (Keys.isFKRightCode(keyCode)) {
				mainCanvas.changeLastActiveScreen(new ScreenScoreAdd(mainCanvas, RMSObjects.game.getMode(), RMSObjects.game.getScore()));
				MainCanvas.soundManager.Stop();
				if(MainCanvas.soundManager.IsSoundOn())
					MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
			} else if(Keys.isFKLeftCode(keyCode)){
				RMSObjects.game.restartGame(RMSObjects.game.getMode(), 1, 0);
				status = STATUS_GAME;
				MainCanvas.soundManager.Stop();
				if(MainCanvas.soundManager.IsSoundOn())
					MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
			}
			
		} else if (RMSObjects.game.isLevelDone()) {
			if (Keys.isFKLeftCode(keyCode) || Keys.isFKRightCode(keyCode)  ) {
					
				// Level and score carry over: finishing level 3 with 1200 points restarts at level
				// 4 with 1200.
				RMSObjects.game.restartGame(RMSObjects.game.getMode(), RMSObjects.game.getLevel() + 1, RMSObjects.game.getScore());
				status = STATUS_INFODIALOG;
				MainCanvas.soundManager.Stop();
				if(MainCanvas.soundManager.IsSoundOn())
					MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
			}
		}
	}

	/**
	 * A touch on the board during play goes to the game; anywhere else it is tested against each
	 * component active in the current status.
	 */
	public void pointerPressed(int x, int y) {
		boolean onGameArea = (status == STATUS_GAME) && rectGameArea.contains(x, y);
		if (onGameArea) {
			Game.bhint=false;
			RMSObjects.game.pointerPressed(x, y);
		} else {
			// The loop does not stop at the first hit. In the pause menu the hint and sounds
			// rectangles coincide, so one touch there runs the hint case, which does nothing in
			// the menu, then the sounds case, and selectedCompId ends at the sounds id.
			for (int i = 0; i < rectItems.length; i++) {
				boolean comp = existComponentInState(i, status);
				if (comp && rectItems[i].contains(x, y)) {
					selectedCompId = i;
					
					switch (selectedCompId) {
						case COMP_ID_HINT:
						if (status==STATUS_GAME) {
							RMSObjects.game.showHint();
						} else if (status == STATUS_QUESTION) {
							status = STATUS_GAME;
						} else if (status == STATUS_INFODIALOG) {
							status = STATUS_GAME;
						}  else if (status == STATUS_RESULTDIALOG) {
							// Passes the fixed code -6 to the result handler, which acts only if
							// Keys reports it as a soft-key code.
							keyReleasedResult(-6);
						} 	
						
						break;
					case COMP_ID_MENU:		
							if (status == STATUS_INSTRUCTIONS) {
								status = STATUS_INGAMEMENU;
							    textOffsetY =0;
							    scrollUP=false;
							    scrollDOWN=true;
								mainCanvas.repaint();
							} else if(status != STATUS_RESULTDIALOG){
							// Outside the result dialog the menu slot injects key -7 through the
							// canvas; pointerReleased sends the matching release while Keys still
							// reports it pressed.
							mainCanvas.keyPressed(-7);
							}
							break;
					
					// Flips sound, stops or starts the game music, and stores 0 or 1 through
					// SoundSettings.
					case COMP_ID_SOUNDS:
							if (status==STATUS_INGAMEMENU) {
								if( MainCanvas.soundManager.IsSoundOn())
								{
									sound=0;
									MainCanvas.soundManager.SetSoundOn(false);
									MainCanvas.soundManager.Stop();
								}	
								else
								{
									sound=1;
									MainCanvas.soundManager.SetSoundOn(true);
									MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
								}	
								SoundSettings.save(sound);
								

								mainCanvas.repaint();	
							}
							break;
				
					default:
						// Menu rows inject key 12 through the canvas with the touched row already
						// held in selectedCompId; the release follows in pointerReleased.
						mainCanvas.keyPressed(12);
						mainCanvas.repaint();
						break;
					}
				}
			}
		}
	}
	
	// which touch components are active in the given screen status
	private boolean existComponentInState(int i, int status) {
		if (status == STATUS_GAME) {
			if (i == COMP_ID_MENU || i == COMP_ID_HINT) {
				return true;
			}
			return false;
		} else if (status == STATUS_INGAMEMENU) {
			if (i == COMP_ID_HINT|| i == COMP_ID_RESUME || i == COMP_ID_RESTART
					||i==COMP_ID_SOUNDS||i==COMP_ID_MAINMENU ||i==COMP_ID_INSTRUCTION) {
				return true;
			}
			return false;
		} 
			else if (status == STATUS_INSTRUCTIONS) {
				if (i == COMP_ID_MENU ) {
					return true;
				}
				return false;
			}
		else if (status == STATUS_QUESTION || status==STATUS_RESULTDIALOG){
			if (i == COMP_ID_MENU || i == COMP_ID_HINT ) {
				return true;
			}
		} else if (status == STATUS_INFODIALOG) {
			if (i == COMP_ID_HINT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each drag point on the board is passed to the game as another press.
	 */
	public void pointerDragged(int x, int y) {
		boolean onGameArea = (status == STATUS_GAME) && rectGameArea.contains(x, y);
		if (onGameArea) {
			RMSObjects.game.pointerPressed(x, y);
		 } else {
			if(status == STATUS_INSTRUCTIONS){	
				
				// On the instructions page, dragging inside the dialog's horizontal span scrolls
				// down in the lower half of the screen above the soft keys, and up in the upper
				// half below one soft-key height from the top.
				if( y >(MainCanvas.HEIGHT/2 ) && y < (MainCanvas.HEIGHT-Resources.resSprs[Resources.SPR_MNU_FK].getHeight())) {
					if(x>=rectDialog.x && x<=(rectDialog.x + rectDialog.width))
					{	
						dragDown();
					}	
				}
				else if(y < (MainCanvas.HEIGHT/2) &&  y >0 +Resources.resSprs[Resources.SPR_MNU_FK].getHeight()){
					if(x>=rectDialog.x && x<=(rectDialog.x + rectDialog.width))            
					{	
						 dragUp();
					}	
				}
			}	
			
			
			// Sliding off the selected component ends its touch. The hint slot during play shows
			// the hint, and the menu slot on the instructions page returns to the menu. Otherwise
			// a release of the injected key goes to Keys, and in the pause menu the selection also
			// moves to the menu id.
			if (!rectItems[selectedCompId].contains(x, y)) {
				switch (selectedCompId) {
				case COMP_ID_HINT:
					if (status==STATUS_GAME) {
						RMSObjects.game.showHint();
					} 	
					break;
					case COMP_ID_MENU:

					if(status == STATUS_INSTRUCTIONS){	
						
						
						status = STATUS_INGAMEMENU;
					    textOffsetY =0;
					    scrollUP=false;
					    scrollDOWN=true;
				
					}	
					else
				
					Keys.keyReleased(-7);
				break;
				default:
					Keys.keyReleased(12);
					if (status == STATUS_INGAMEMENU) {
						selectedCompId = COMP_ID_MENU;
						mainCanvas.repaint();
					}
				}
			}
		}
	}

 	/**
 	 * Completes the touch started in pointerPressed by sending the release for the key it
 	 * injected. In the result dialog, the menu slot after game over goes straight to score entry
 	 * instead.
 	 */
 	public void pointerReleased(int x, int y) {
		
		switch (selectedCompId) {
		case COMP_ID_MENU:
			
			if (status == STATUS_RESULTDIALOG) {
				if (RMSObjects.game.isGameOver()) {
					mainCanvas.changeLastActiveScreen(new ScreenScoreAdd(	mainCanvas, RMSObjects.game.getMode(), RMSObjects.game.getScore()));
					MainCanvas.soundManager.Stop();
					if(MainCanvas.soundManager.IsSoundOn())
						MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
				} 
			} else if (Keys.isKeyPressed(-7)) {
				mainCanvas.keyReleased(-7);
			}
			break;
		case COMP_ID_HINT:
			if (Keys.isKeyPressed(-6)) {
				mainCanvas.keyReleased(-6);
			}
			if (status==STATUS_INGAMEMENU) {

				SoundSettings.save(sound);
			}

			break;
		default:
			if (Keys.isKeyPressed(12)) {
				mainCanvas.keyReleased(12);
			}
			// Moving the selection to the menu id makes the next hardware key in
			// keyReleasedMenuGame start again at Resume.
			if (status == STATUS_INGAMEMENU) {
				selectedCompId = COMP_ID_MENU;
				mainCanvas.repaint();
			}
		}
	}
 	
 	
 	/**
 	 * Same step and clamp at 0 as action 1 in textMove, but run once per drag event rather than
 	 * once per tick.
 	 */
 	public void dragUp() {
		if ( Resources.sysFont) {
			textOffsetY -= Font.getDefaultFont().getHeight() >> 1;
			scrollUP=true;
			scrollDOWN=true;
		} else {
			
			textOffsetY -= Resources.resGFonts[Resources.GFONT_MAIN].getHeight() >> 1;
			scrollUP=true;
			scrollDOWN=true;
		}
		if (textOffsetY < 0) {
			textOffsetY = 0;
			scrollUP=false;
			scrollDOWN=true;
		
		}
		needRepaint = true;
		mainCanvas.repaint();
}
		
public void dragDown() {
	// The lower limit is measured against rectTextInstrructions, as in textMove.
	int maxOffsetT = preparedInstructionsText.getTextHeight() - rectTextInstrructions.height;
		// Adds half a font height per drag event and clamps at the limit above, which hides the
		// down arrow there.
		if ( Resources.sysFont) {
			
			textOffsetY += Font.getDefaultFont().getHeight() >> 1;
			scrollUP=true;
			scrollDOWN=true;
		} else {
		
			textOffsetY += Resources.resGFonts[Resources.GFONT_MAIN].getHeight() >> 1;
			scrollUP=true;
			scrollDOWN=true;
		}
		if (textOffsetY > maxOffsetT) {
			textOffsetY = maxOffsetT;
			scrollUP=true;
			scrollDOWN=false;
		
		}
		needRepaint = true;	
		mainCanvas.repaint();
		
}
 }
