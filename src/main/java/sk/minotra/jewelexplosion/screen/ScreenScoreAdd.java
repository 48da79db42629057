/*
 * Lets the player type a name for a high score by cycling through the letters A to Z, then saves
 * the score under that name to local record store slot 0. beforeShow loads the artwork, lays out
 * the hit rectangles and reads the name saved last time. update animates the side arrows and
 * repeats letter scrolling while action 3 or 4 is pressed. keyReleased appends, deletes or
 * submits, and paint draws the dialog, the letter carousel and the soft keys. Taps are turned into
 * the same key codes through mainCanvas, so touch input follows the key path.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.RMSObjects;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenScoreAdd implements IScreen
{
	/**
	 * Index into rectItems of the component last hit by pointerPressed. It stays 0 (the submit
	 * key) until the first tap, and pointerDragged and pointerReleased act on it.
	 */
	private int selectedCompId;
	private MainCanvas mainCanvas;
	

	private static final int COMP_ID_SUBMIT = 0;
	private static final int space = 10;
	private static final int COMP_ID_SCROLL_LEFT = 1;
	private static final int COMP_ID_SCROLL_RIGHT = 2;
	private static final int COMP_ID_CHAR_OK = 3;
	
	private static final int COMP_ID_CLEAR = 4;
	private static final int COMP_ID_TEXTEDIT = 5;
	private static final int textEditMarginLeft = 20;
	/**
	 * Not final: calculatePositions raises it to 44 when the main bitmap font is 44 pixels tall.
	 * Because the field is static, that value carries over to later instances.
	 */
	private static int textEditHeight = 20;
	private static final int MAX_INPUT_LENGHT = 8;
	private static final int TOTAL_COMP_IDS = 6;
	/**
	 * Number of update calls between automatic letter steps while a scroll action stays pressed.
	 */
	private static final int MOVE_CHARS_PAUSE_LENGTH = 5;
	
	/**
	 * A to Z. selectedChar indexes it and is clamped to 0..25 without wrapping.
	 */
	private static final char[] INPUT_CHARS = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	/** the name of the user */
	private String userName;
	/**
	 * Layout and hit rectangles, one per COMP_ID constant, filled by calculatePositions.
	 * pointerPressed loops over all of them, so every slot must be set before a tap arrives.
	 */
	private Rectangle rectItems[] = new Rectangle[TOTAL_COMP_IDS];
	private Rectangle rectDialog;
	/** aktual selected character from INPUT_CHARS*/
	private int selectedChar;
	/**
	 * Counts update calls toward the next letter step. keyPressed sets it to -10, so the first
	 * repeat comes later than the ones after it.
	 */
	private int moveCharsPause = 0;
	/**
	 * Horizontal offset of the scroll arrows, swinging between -2 and 8. The left arrow moves left
	 * by it and the right arrow right, so both pulse outward together.
	 */
	private int deltaX=0;
	private boolean arrowReturning=false;
	private int scoreValue;
	private int gameType;

	
	public ScreenScoreAdd(MainCanvas mainCanvas,int gameType,int scoreValue)
	{
		this.mainCanvas = mainCanvas;
		this.scoreValue = scoreValue;
		this.gameType=gameType;
	}

	public void beforeShow()
	{
		// Artwork must be loaded before calculatePositions, which reads the sizes of these images,
		// the sprites and the main font.
		Resources.loadImages(new int[]{Resources.IMG_MNU_BG,Resources.IMG_MNU_INSTFRAME});
		Resources.loadSprites(new int[]{Resources.SPR_MNU_FK,Resources.SPR_MNU_SCROLLARROWS});
		//load high score screen fonts
		Resources.loadGFont(Resources.GFONT_MAIN);
		calculatePositions();
		selectedChar = 0;// start with the letter A selected
		// Opens and loads record store slot 0 so the name stored by the last submit is offered
		// again for editing.
		RMSObjects.createRMSConnect(0);
		RMSObjects.rmsConnects[0].load();
		userName=RMSObjects.localScores.userName;
		System.out.println(userName);
		
	}


	public void afterHide()
	{
		Resources.freeImages(new int[]{Resources.IMG_MNU_BG,Resources.IMG_MNU_INSTFRAME});
		Resources.freeSprites(new int[]{Resources.SPR_MNU_FK,Resources.SPR_MNU_SCROLLARROWS});
		//free score screen fonts
		Resources.freeGFont(Resources.GFONT_MAIN);
	}
	
 public void beforeInteruption()
	{
	}
 
 public void afterInteruption()
	{
		if(MainCanvas.soundManager.IsSoundOn())
		MainCanvas.soundManager.Play(Sounds.MUSIC_MENU,-1);
	}

	private void calculatePositions()
	{
		if(Resources.resGFonts[Resources.GFONT_MAIN].getHeight()==44){
			textEditHeight=44;
		}
		Sprite spr =  Resources.resSprs[Resources.SPR_MNU_FK];
		int fkWidth = spr.getWidth();
		int fkHeight = spr.getHeight();
		//init fk to be in lower left and right corner
		rectItems[COMP_ID_SUBMIT] = new Rectangle(0,MainCanvas.HEIGHT - fkHeight, fkWidth,fkHeight);
		rectItems[COMP_ID_CLEAR] = new Rectangle(MainCanvas.WIDTH - fkWidth,MainCanvas.HEIGHT - fkHeight, fkWidth,fkHeight);
		//prepare the dialog rect
		int middleDialogTopY = (MainCanvas.HEIGHT>>1)-(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight()>>2);
		
		// The dialog spans the gap between the two soft keys and is half as tall as the frame
		// image. Its top sits a quarter image height above the screen middle, so its centre lands
		// on HEIGHT/2. For example, HEIGHT 320 and an image 160 tall give top 120, height 80 and
		// centre 160.
		rectDialog = new Rectangle(fkWidth,middleDialogTopY,MainCanvas.WIDTH-(fkWidth<<1),(Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight()>>1));
		//prepare the position of the text that the user enters into the text edit
		rectItems[COMP_ID_TEXTEDIT] = new Rectangle(rectDialog.x +textEditMarginLeft+2, rectDialog.getCenterY() - textEditHeight - 10,rectDialog.width+2 - 2*textEditMarginLeft,textEditHeight);

		//Calculate the scroll buttons
		int decideBtnSprW = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getWidth();
		int decideBtnSprH = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getHeight();
		// The letter box sits space pixels below the dialog centre, while the text edit ends 10
		// pixels above it.
		int y=rectDialog.getCenterY()+space;
		
		
		//lef Arrow
		
		Sprite sprite=Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS];
		Image imgDialog=Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		// The arrows sit just outside the frame image's left and right edges, level with the
		// dialog centre. Their hit width uses the soft key width, not the arrow sprite width.
		rectItems[COMP_ID_SCROLL_LEFT] = new Rectangle(mainCanvas.getWidth()/2-imgDialog.getWidth()/2-sprite.getWidth(),rectDialog.getCenterY(),fkWidth,sprite.getHeight());
		//right Arrow
		rectItems[COMP_ID_SCROLL_RIGHT] = new Rectangle(mainCanvas.getWidth()/2+imgDialog.getWidth()/2, rectDialog.getCenterY(),fkWidth,sprite.getHeight());
		//final button
		rectItems[COMP_ID_CHAR_OK] = new Rectangle(rectDialog.getCenterX() - decideBtnSprW/2,y,decideBtnSprW,decideBtnSprH);
	}

	public void update(long lastRunLenght)
	{
		updateArrow();
		moveCharsPause++;//move the chars up and down pause
		// The arrow animation runs on every call, letter scrolling only every
		// MOVE_CHARS_PAUSE_LENGTH calls. After keyPressed sets the counter to -10, it passes 0,
		// which the > 0 test skips. It first fires at 5, 15 calls after the press, and then every
		// 5 calls.
		if(moveCharsPause % MOVE_CHARS_PAUSE_LENGTH == 0 && moveCharsPause > 0/*every movePauseLength units it will move the chars up and down*/)
		{
			onUpdateActions();//check if should move up and down
			moveCharsPause = 0;//restart the pause
			
			mainCanvas.repaint();
		}
	}
	/**
	 * Triangle wave: deltaX climbs by 1 per call up to 8, holds for one call while the direction
	 * flips, falls to -2, holds for one call, then climbs again. One full cycle lasts 22 calls.
	 */
	private void updateArrow(){
		
		//animation of the arrow
		
		if(arrowReturning==false){
			if(deltaX < 8){
				deltaX++;
			}
			else if(deltaX==8){
				arrowReturning=true;
			}
		}
		else{
			if(deltaX > -2){
				deltaX--;
			}
			else if(deltaX==-2){
			arrowReturning=false;
			
			}

		}
		//						repaint
		mainCanvas.repaint();
	}
	
	/**
	 * Action 3 steps the selected letter back and action 4 steps it forward. Both clamp at A and Z
	 * instead of wrapping, and if both are pressed they cancel out.
	 */
	private void onUpdateActions()
	{
		if(Keys.isActionPressed(3))
		{
			selectedChar--;
			if(selectedChar < 0)
				selectedChar = 0;
		}

		if(Keys.isActionPressed(4))
		{
			selectedChar++;
			if(selectedChar > INPUT_CHARS.length - 1)
				selectedChar = INPUT_CHARS.length - 1;
		}
	}
	

	/**
	 * Runs on key release, and only one branch acts per release, checked in this order: submit
	 * saves and leaves, delete trims one letter, action 5 appends the selected letter.
	 */
	private void onKeyActions(int keyCode)
	{
		if(Keys.isFKLeftCode(keyCode) || Keys.isKeyPressed(-9999))
		{
			// ok
			addScoreToTable();
			// addScoreToTable runs first, so the table is already saved when ScreenScore is
			// created.
			mainCanvas.changeLastActiveScreen(new ScreenScore(mainCanvas,gameType));
		}
		else if(Keys.isFKRightCode(keyCode) || Keys.isKeyPressed(18))
		{
			//delete the last character
			int inputTextLength = userName.length();
			// The guard keeps substring from getting a negative end index when the name is empty.
			if(inputTextLength > 0)
				userName = userName.substring(0,inputTextLength - 1);
		}
		else if(Keys.isActionGeneratedByKey(5,keyCode))
		{
			//add the char that is selected
			if(userName.length() < MAX_INPUT_LENGHT)	// max 8 characters
				userName += INPUT_CHARS[selectedChar];
		}
	}


	/**
	 * Builds the score item from the constructor's game type and score plus the typed name. It
	 * also stores the name as the default for the next visit. The item is inserted into the table
	 * and store slot 0 is written, being created first if it does not exist yet.
	 */
	private void addScoreToTable(){
		//try adding the item to the high scores table
		PowV2ScoreItem scoreItem = new PowV2ScoreItem();
		scoreItem.powGameId =gameType;
		scoreItem.scorePos = 0;
		scoreItem.scoreValue =scoreValue;
		scoreItem.userName = userName;
		RMSObjects.localScores.userName=userName;
		//try adding this value to the list of the scores
		RMSObjects.localScores.insertScoreItem(scoreItem,true);
		//try creating local scores if this is a first game
		if(!RMSObjects.rmsConnects[0].isExist())
			RMSObjects.rmsConnects[0].create();
		//try saving this value to the RMS as it is not saved now
		RMSObjects.rmsConnects[0].save();
		
	}

	/**
	 * Restarts the repeat counter and applies one letter step at once. A single press therefore
	 * moves the letter immediately, and holding the key repeats only after the longer delay.
	 */
	public void keyPressed(int keyCode)
	{
		//reset move chars pause
		moveCharsPause = -10;
		//try to check actions
		onUpdateActions();
	}

	/**
	 * Appending, deleting and submitting all act on release rather than press, followed by a
	 * repaint to show the new name.
	 */
	public void keyReleased(int keyCode)
	{
			//deal with actions that are performed while pressing keys
			onKeyActions(keyCode);
			
			mainCanvas.repaint();
			return;
	}

	public void paint(Graphics g)
	{
		//draw backgound
		g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG],0,0,20);
		//Paint dialog
		paintDialog(g);
		//Paint fK
		paintFK(g);
	}
	
	private void paintDialog(Graphics g)
	{
		// The second setClip replaces the first, leaving the clip at the full screen for the frame
		// image and for everything painted after it.
		g.setClip(0,rectDialog.y,MainCanvas.WIDTH,rectDialog.height);
		g.setClip(0,0,MainCanvas.WIDTH,MainCanvas.HEIGHT);
		Image img = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		// Anchor 3 is HCENTER|VCENTER, so the frame image is centred on the dialog centre.
		g.drawImage(img,rectDialog.getCenterX(),rectDialog.getCenterY(),3);
		//call method that draws the text edit
		paintDialogItems(g);

	}
	
	private void paintDialogItems(Graphics g)
	{
		
		Sprite sprite=Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS];
		Image imgDialog=Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		
		g.setColor(0xFFE700);
		
		// Outline of the text box between the arrows: it starts one arrow width inside the frame
		// image's left edge, and its width mirrors that inset on the right.
		g.drawRect(mainCanvas.getWidth()/2-imgDialog.getWidth()/2+sprite.getWidth(),rectItems[COMP_ID_TEXTEDIT].y,mainCanvas.getWidth()-(mainCanvas.getWidth()/2-imgDialog.getWidth()/2+sprite.getWidth())*2,rectItems[COMP_ID_TEXTEDIT].height);
		
		g.drawRect(rectItems[COMP_ID_CHAR_OK].x,rectItems[COMP_ID_CHAR_OK].y,rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].height);
		
		//left Arrow 
		sprite.setFrame(0);
		// Frame 0 is painted as the left arrow and frame 1 as the right, each pushed outward by
		// the animated deltaX.
		sprite.setPosition(rectItems[COMP_ID_SCROLL_LEFT].x-deltaX,rectItems[COMP_ID_SCROLL_LEFT].y);
		sprite.paint(g);
		
		//right Arrow
		sprite.setFrame(1);
		sprite.setPosition(rectItems[COMP_ID_SCROLL_RIGHT].x+deltaX, rectItems[COMP_ID_SCROLL_RIGHT].y);
		sprite.paint(g);
		
		//paint the actual characters for the char to choose additional + - 2 characters behind this one
		
		/////////////////////System Font////////////////////////////////
		if(Resources.sysFont){
		g.setFont(Font.getDefaultFont());
		g.setColor(0xD2C61C);
		int fonth=g.getFont().getHeight();
		// With anchor 20 (TOP|LEFT), the text top is raised half a font height from the box centre
		// so the line is vertically centred. The name starts 3 pixels right of the box edge.
		g.drawString(userName,(mainCanvas.getWidth()/2-imgDialog.getWidth()/2+sprite.getWidth())+3,rectItems[COMP_ID_TEXTEDIT].getCenterY()-fonth/2,20);
		// The carousel shows the selected letter in the letter box with up to two neighbours on
		// each side, spaced one box width apart. Neighbours past A or Z are skipped, so with A
		// selected only A, B and C appear.
		g.drawString(""+INPUT_CHARS[selectedChar],rectItems[COMP_ID_CHAR_OK].getCenterX(),rectItems[COMP_ID_CHAR_OK].getCenterY()-fonth/2,17);
		if(selectedChar - 1 >= 0){
			g.drawString(""+INPUT_CHARS[selectedChar-1],rectItems[COMP_ID_CHAR_OK].getCenterX()-rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY()-fonth/2,17);
			if(selectedChar - 2 >= 0)
				g.drawString(""+INPUT_CHARS[selectedChar-2],rectItems[COMP_ID_CHAR_OK].getCenterX()-2*rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY()-fonth/2,17);
		}
		if(selectedChar + 1< INPUT_CHARS.length){
			g.drawString(""+INPUT_CHARS[selectedChar+1],rectItems[COMP_ID_CHAR_OK].getCenterX()+rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY()-fonth/2,17);
			if(selectedChar + 2< INPUT_CHARS.length)
				g.drawString(""+INPUT_CHARS[selectedChar+2],rectItems[COMP_ID_CHAR_OK].getCenterX()+2*rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY()-fonth/2,17);
		}
	}/////////////////////////Bitmap Font//////////////////////////
		else
		{
			// The bitmap font path draws the same layout, passing the centre points directly
			// instead of offsetting by half the font height.
			Resources.resGFonts[Resources.GFONT_MAIN].drawString(g,(userName).toCharArray(),(mainCanvas.getWidth()/2-imgDialog.getWidth()/2+sprite.getWidth())+3,rectItems[COMP_ID_TEXTEDIT].getCenterY(),6);
			Resources.resGFonts[Resources.GFONT_MAIN].drawString(g,(""+INPUT_CHARS[selectedChar]).toCharArray(),rectItems[COMP_ID_CHAR_OK].getCenterX(),rectItems[COMP_ID_CHAR_OK].getCenterY(),3);
			if(selectedChar - 1 >= 0){
				Resources.resGFonts[Resources.GFONT_MAIN].drawString(g,(""+INPUT_CHARS[selectedChar-1]).toCharArray(),rectItems[COMP_ID_CHAR_OK].getCenterX()-rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY(),3);
				if(selectedChar - 2 >= 0)
					Resources.resGFonts[Resources.GFONT_MAIN].drawString(g,(""+INPUT_CHARS[selectedChar-2]).toCharArray(),rectItems[COMP_ID_CHAR_OK].getCenterX()-2*rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY(),3);
			}
			if(selectedChar + 1< INPUT_CHARS.length){
				Resources.resGFonts[Resources.GFONT_MAIN].drawString(g,(""+INPUT_CHARS[selectedChar+1]).toCharArray(),rectItems[COMP_ID_CHAR_OK].getCenterX()+rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY(),3);
				if(selectedChar + 2< INPUT_CHARS.length)
					Resources.resGFonts[Resources.GFONT_MAIN].drawString(g,(""+INPUT_CHARS[selectedChar+2]).toCharArray(),rectItems[COMP_ID_CHAR_OK].getCenterX()+2*rectItems[COMP_ID_CHAR_OK].width,rectItems[COMP_ID_CHAR_OK].getCenterY(),3);
			}
			
		}
		
		
	}
	
	private void paintFK(Graphics g){
		Sprite spr = Resources.resSprs[Resources.SPR_MNU_FK];
	//Decide
	spr.setFrame(3);
	spr.setPosition(rectItems[COMP_ID_SUBMIT].x,rectItems[COMP_ID_SUBMIT].y);
	spr.paint(g);
	spr.setFrame(10);
	spr.setPosition(rectItems[COMP_ID_CLEAR].x,rectItems[COMP_ID_CLEAR].y);
	spr.paint(g);
	}
	
	public void pointerPressed(int x, int y)
	{
		// Each rectangle that contains the tap sends its code to mainCanvas.keyPressed. If
		// rectangles overlap, selectedCompId ends as the last match. The letter box and the text
		// edit both fall to the default case and send 12.
		for(int i = 0; i < rectItems.length ; i++)
		{
			if(rectItems[i].contains(x, y))
			{
				selectedCompId = i;
			
			switch (selectedCompId) {
			case COMP_ID_SUBMIT:
				mainCanvas.keyPressed(-6);
			break;
			case COMP_ID_SCROLL_LEFT:
				mainCanvas.keyPressed(11);
			break;
			case COMP_ID_SCROLL_RIGHT:
				mainCanvas.keyPressed(13);
			break;
			case COMP_ID_CLEAR:
				mainCanvas.keyPressed(-7);
			break;
			default:
				mainCanvas.keyPressed(12);
			break;
		}
			}
		}
	}

	public void pointerDragged(int x, int y)
	{
		// When the pointer leaves the pressed component, its code is released directly in Keys,
		// bypassing mainCanvas.keyReleased, so this screen's keyReleased does not act on it. The
		// scroll arrows are left pressed.
		if(!rectItems[selectedCompId].contains(x,y))
		{
			switch (selectedCompId) {
			
			case COMP_ID_SCROLL_LEFT:
				
			break;
			case COMP_ID_SCROLL_RIGHT:
				
			break;
			case COMP_ID_SUBMIT:
				Keys.keyReleased(-6);
			break;
			case COMP_ID_CLEAR:
				Keys.keyReleased(-7);
			break;
			default:
				Keys.keyReleased(12);
			break;
		}
	}
	}

	public void pointerReleased(int x, int y)
	{
		// Forwards the release to mainCanvas only while Keys still reports that component's code
		// as pressed.
		switch (selectedCompId) {
		case COMP_ID_SUBMIT:
		if(Keys.isKeyPressed(-6))
			mainCanvas.keyReleased(-6);
		break;
		case COMP_ID_SCROLL_LEFT:
		if(Keys.isKeyPressed(11))
			mainCanvas.keyReleased(11);
		break;
		case COMP_ID_SCROLL_RIGHT:
		if(Keys.isKeyPressed(13))
			mainCanvas.keyReleased(13);
		break;
		case COMP_ID_CLEAR:
		if(Keys.isKeyPressed(-7))
		mainCanvas.keyReleased(-7);
		break;
		default:
			if(Keys.isKeyPressed(12))
				mainCanvas.keyReleased(12);
			break;
	}
	}
}
