/*
 * Keeps every image, sprite sheet, bitmap font and text bundle the game uses in static arrays,
 * with each item addressed by an index constant. Each load method maps an index to a file path
 * with a switch and fills the array slot. The matching free method sets that slot back to null so
 * the object can be released. Paths are built from directory prefixes that start as the root "/",
 * so initGraphicsDirs and initLangDirs must run before loading. Font loading reads the font
 * image's height to choose which table of glyph widths goes with it.
 */
package sk.minotra.jewelexplosion;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.text.ResourceBundle;

public class Resources {
	/**
	 * Indexes into resImgs; TOTAL_IMGS sizes that array, so adding an image needs the next free
	 * index, a larger total and a case in loadImage.
	 */
	public static final int IMG_SPLASH = 0;
	public static final int IMG_INLOGIC_LOGO = 1;
	public static final int IMG_MNU_BG = 2;
	public static final int IMG_MNU_SELECTOR = 3;
	public static final int IMG_GAM_PANEL = 4;
	public static final int IMG_LANG_EN = 5;
	public static final int IMG_LANG_DE = 6;
	public static final int IMG_LANG_FR = 7;
	public static final int IMG_LANG_IT = 8;
	public static final int IMG_LANG_ES = 9;
	public static final int IMG_LANG_PT = 10;
	public static final int IMG_LANG_RU = 11;
	public static final int IMG_LANG_SK = 12;
	public static final int IMG_RES_ROTATION = 13;
	public static final int IMG_MNU_FRAME = 14;
	public static final int IMG_MNU_INSTFRAME = 15;
	public static final int IMG_MNU_SLCTR = 16;
	public static final int IMG_GAM_DARK_TILE = 17;
	public static final int IMG_GAM_BRIGHT_TILE = 18;
	public static final int IMG_GAM_ED = 19;
	public static final int IMG_GAM_STAT = 20;
	public static final int IMG_GAM_DOWN = 21;
	public static final int TOTAL_IMGS = 22;
	
	/**
	 * Indexes into resSprs, sized by TOTAL_SPRS; each index also needs its own case in loadSprite,
	 * which gives the file and the frame grid.
	 */
	public static final int SPR_MNU_ITEMS = 0;
	public static final int SPR_MNU_FK = 1;
	public static final int SPR_MNU_ARROWUPDOWN = 2;
	public static final int SPR_MNU_ARROWLEFTRIGHT = 3;
	public static final int SPR_MNU_MODES = 4;
	public static final int SPR_GAM_DIAROTATE = 5;
	public static final int SPR_GAM_BNSSPECTRUM = 6;
	public static final int SPR_GAM_BNSBOMB = 7;
	public static final int SPR_GAM_PROGRES = 8;
	public static final int SPR_GAM_ICO = 9;
	public static final int SPR_GAM_BNSESC = 10;
	public static final int SPR_GAM_SELECTOR = 11;
	public static final int SPR_GAM_BLOCK = 12;
	public static final int SPR_GAM_MNUITEMS = 13;
	public static final int SPR_GAM_PARTICLES = 14;
	public static final int SPR_GAM_BNSCROSS = 15;
	public static final int SPR_GAM_FLAME = 16;
	public static final int SPR_GAM_BNSFALLF = 17;
	public static final int SPR_MNU_SCROLLARROWS = 18;
	public static final int SPR_GAM_PANELS = 19;
	public static final int SPR_MNU_SLCTR = 20;
	public static final int SPR_GAM_BNSBOMBB = 21;
	public static final int SPR_GAM_PNLCR = 22;
	public static final int TOTAL_SPRS = 23;
	
	/**
	 * Indexes into resGFonts; only GFONT_MAIN and GFONT_GAME have loading code in loadGFont.
	 */
	public static final int GFONT_MAIN = 0;
	public static final int GFONT_GAME = 1;
	public static final int GFONT_NUMS = 2;
	public static final int TOTAL_GFONTS = 3;
	
	/**
	 * Indexes 3 and 4 are not used by any constant here.
	 */
	public static final int TEXT_MAIN = 0;
	public static final int TEXT_MAIN_INSTRUCTIONS = 1;
	public static final int TEXT_REALY_QUIT = 2;
	public static final int TEXT_MAIN_ENABLE_MUSIC = 5;
	public static final int TEXT_MAIN_YES = 6;
	public static final int TEXT_MAIN_NO = 7;
	
	public static final int TEXT_MODE1_NAME = 8;
	public static final int TEXT_MODE2_NAME = 9;
	public static final int TEXT_MODE3_NAME = 10;
	public static final int TEXT_MODE4_NAME = 11;
	public static final int TEXT_MODE5_NAME = 12;
	
	public static final int TEXT_MODE1_COMM = 13;
	public static final int TEXT_MODE2_COMM = 14;
	public static final int TEXT_MODE3_COMM = 15;
	public static final int TEXT_MODE4_COMM = 16;
	public static final int TEXT_MODE5_COMM = 17;
	
	public static final int TEXT_LEVEL = 18;
	public static final int TEXT_COMPLETED = 19;
	public static final int TEXT_SCORE = 20;
	public static final int TEXT_TIMEISUP = 21;
	public static final int TEXT_NOMOREMOVES = 22;
	public static final int TEXT_GAMEOVER = 23;
	public static final int TEXT_CONTINUE = 24;
	public static final int TEXT_NEWGEM = 25;
	public static final int TEXT_LESSTIME = 26;
	public static final int TEXT_NEWRECORD = 27;
	public static final int TEXT_TUTORIAL = 28;
	public static final int TEXT_TUTORIAL_BY_THE_CLOCKS = 29;
	public static final int TEXT_TUTORIAL_ESCAPADE = 30;
	public static final int TEXT_TUTORIAL_DOWNFALL = 31;
	public static final int TEXT_TUTORIAL_BLOCKER = 32;
	public static final int TEXT_TUTORIAL_INFINITY = 33;
	public static final int TEXT_CONTROLS_NOTOUCH = 34;
	public static final int TEXT_CONTROLS_TOUCH = 35;
	public static final int TEXT_MENU_ITEMS = 36;
	public static final int TEXT_SHORT_DESC = 37;
	
	/**
	 * Sizes resTexts to one slot, so loadText and freeText accept only index 0 (TEXT_MAIN); a
	 * larger index is outside the array.
	 */
	public static final int TOTAL_TEXTS = 1;
	
	/**
	 * Set by initLangDirs: true for the "ru" and "cn" language codes, false for every other code.
	 */
	public static boolean sysFont = false;
	
	/**
	 * Both prefixes always get the same value from initGraphicsDirs, so whether a case reads the
	 * base or the display directory makes no difference to the path that is loaded.
	 */
	private static String graphicsBaseDir = "/";
	private static String graphicsDisplayDir = "/";
	
	
	/**
	 * Builds a folder named from the screen size, for example 240 and 320 give "/240x320/". Slots
	 * that are already loaded keep their old objects, because the loaders skip slots that are not
	 * null.
	 */
	public static void initGraphicsDirs(int width , int height) {

		graphicsBaseDir =  "/"+ width + "x" + height + "/";
		graphicsDisplayDir =  "/"+ width + "x" + height +"/";

	}
	
	/**
	 * A null slot means the item was never loaded, was freed, or failed to load; the load methods
	 * treat all three the same and try again.
	 */
	public static Image[] resImgs = new Image[TOTAL_IMGS];
	public static Sprite[] resSprs = new Sprite[TOTAL_SPRS];
	public static GFont[] resGFonts = new GFont[TOTAL_GFONTS];
	
	/**
	 * Any Throwable, such as a missing file or running out of memory, is caught and printed, and
	 * the method returns null instead of propagating it. Callers store that null, so the item is
	 * simply missing.
	 */
	public static Image createImage(String imgName){
		Image img = null;
		try {
			Common.trace(imgName);
			img =  Image.createImage(imgName);
		} catch (Throwable e) {
			System.out.println("ERROR: " + imgName);
		}
		
		return img;
	}
	
	/**
	 * Frame size comes from integer division of the image size by the grid. For example, a 160x20
	 * image with an 8x1 grid gives 20x20 frames. If the image width were 161, the frame width
	 * would still be 20, and the MIDP Sprite constructor rejects a frame size that does not divide
	 * the image exactly. That exception, or one from a null image, is swallowed, and the method
	 * returns null.
	 */
	public static Sprite createSprite(Image img, int slicesX, int slicesY){
		int sprWidth = 0;
		int sprHeight =0;
		Sprite spr = null;
		try {
			sprWidth = img.getWidth() / slicesX;
			sprHeight = img.getHeight() / slicesY;          					
			spr = new Sprite(img, sprWidth, sprHeight);
		} catch (Exception e) {
		}
		return spr;
	}
	
	/**
	 * An index with no case leaves the path null and nothing is loaded. An index whose slot is
	 * already filled is skipped, so reloading from a new directory requires freeImage first.
	 */
	public static void loadImage(int imgIdx){
		String imgPath = null;
		
		switch (imgIdx) {
		case IMG_SPLASH:
			imgPath = graphicsDisplayDir + "s.png";
			break;
		case IMG_INLOGIC_LOGO:
			imgPath = graphicsBaseDir + "l.png";
			break;
		case IMG_MNU_BG:
			imgPath = graphicsDisplayDir + "MnuBg.png";
			break;
		case IMG_MNU_SELECTOR:
			imgPath = graphicsBaseDir + "MnuSlctr.png";
			break;
		case IMG_GAM_PANEL:
			imgPath = graphicsBaseDir + "GamPnls.png";
			break;
		case IMG_LANG_EN:
			imgPath = graphicsBaseDir + "lang_en.png";
			break;
		case IMG_LANG_DE:
			imgPath = graphicsBaseDir + "lang_de.png";
			break;
		case IMG_LANG_FR:
			imgPath = graphicsBaseDir + "lang_fr.png";
			break;
		case IMG_LANG_IT:
			imgPath = graphicsBaseDir + "lang_it.png";
			break;
		case IMG_LANG_ES:
			imgPath = graphicsBaseDir + "lang_es.png";
			break;
		case IMG_LANG_PT:
			imgPath = graphicsBaseDir + "lang_pt.png";
			break;
		case IMG_LANG_RU:
			imgPath = graphicsBaseDir + "lang_ru.png";
			break;
		case IMG_LANG_SK:
			imgPath = graphicsBaseDir + "lang_sk.png";
			break;
		case IMG_RES_ROTATION:
			imgPath = graphicsBaseDir + "rot.png";
			break;
		case IMG_MNU_FRAME:
			imgPath = graphicsDisplayDir + "MnuFrame.png";
			break;
		case IMG_MNU_INSTFRAME:
			imgPath = graphicsDisplayDir + "InstFrame.png";
			break;
			
		case IMG_GAM_DARK_TILE:
			imgPath = graphicsDisplayDir + "DarkTile.png";
			break;
		case IMG_GAM_BRIGHT_TILE:
			imgPath = graphicsDisplayDir + "BrightTile.png";
			break;
			
		case IMG_GAM_ED:
			imgPath = graphicsDisplayDir + "GamED.png";
			break;
			
		case IMG_GAM_STAT:
			imgPath = graphicsDisplayDir + "GamStat.png";
			break;
			
		case IMG_GAM_DOWN:
			imgPath = graphicsDisplayDir + "GamDrw.png";
			break;
			
		}
		
		if (imgPath != null) {
			if (resImgs[imgIdx] == null) {
				resImgs[imgIdx] = createImage(imgPath);
			} 
		}	
	
	}
	
	/**
	 * Releases only the resImgs reference. A sprite built from the same file is not affected,
	 * because loadSprite loads its own copy of the image through createImage.
	 */
	public static void freeImage(int imgIdx){
		resImgs[imgIdx] = null;
	}
	
	public static void loadImages(int[] imgsIdx){
		for (int i = 0; i < imgsIdx.length; i++) {
			loadImage(imgsIdx[i]);
		}
	}
	
	public static void freeImages(int[] imgsIdx){	
		for (int i = 0; i < imgsIdx.length; i++) {
			resImgs[imgsIdx[i]] = null;
		}
	}
	
	/**
	 * The grid defaults to 1x1; each case sets the file and how many frames it holds across and
	 * down.
	 */
	public static void loadSprite(int sprIdx){
		String imgPath = null;
		int slicesX = 1;
		int slicesY = 1;
		
		switch (sprIdx) {
		case SPR_MNU_ITEMS:
			imgPath = graphicsBaseDir + "MnuMItms.png";
			slicesX = 8;
			slicesY = 1;
			break;
		case SPR_MNU_FK:
			imgPath = graphicsBaseDir + "MnuFK.png";
			slicesX = 11;
			slicesY = 1;
			break;
		case SPR_MNU_ARROWUPDOWN:
			imgPath = graphicsBaseDir + "MnuArrwUpDown.png";
			slicesX = 2;
			slicesY = 1;
			break;
		case SPR_MNU_ARROWLEFTRIGHT:
			imgPath = graphicsBaseDir + "MnuArrwLeftRight.png";
			slicesX = 2;
			slicesY = 1;
			break;
		case SPR_MNU_MODES:
			imgPath = graphicsBaseDir + "MnuMods.png";
			slicesX = 5;
			slicesY = 1;
			break;
		// A 6x7 grid gives 42 frames; MIDP numbers sprite frames left to right, then top to
		// bottom.
		case SPR_GAM_DIAROTATE:
			imgPath = graphicsBaseDir + "GamDiaAnm.png";
			slicesX = 6;
			slicesY = 7;
			break;
		case SPR_GAM_BNSSPECTRUM:
			imgPath = graphicsBaseDir + "GamBnsSpectrum.png";
			slicesX = 7;
			slicesY = 1;
			break;
		case SPR_GAM_BNSBOMB:
			imgPath = graphicsBaseDir + "GamBnsBomb.png";
			slicesX = 8;
			slicesY = 1;
			break;
		case SPR_GAM_BNSBOMBB:
			imgPath = graphicsBaseDir + "GamBnsBombB.png";
			slicesX = 7;
			slicesY = 1;
			break;
		case SPR_GAM_PROGRES:
			imgPath = graphicsBaseDir + "GamPrgrs.png";
			slicesX = 1;
			slicesY = 2;
			break;
		case SPR_GAM_ICO:
			imgPath = graphicsBaseDir + "GamIco.png";
			slicesX = 2;
			slicesY = 1;
			break;
		case SPR_GAM_BNSESC:
			imgPath = graphicsBaseDir + "GamBnsEsc.png";
			slicesX = 12;
			slicesY = 1;
			break;
		case SPR_GAM_SELECTOR:
			imgPath = graphicsBaseDir + "GamSlctr.png";
			slicesX = 2;
			slicesY = 1;
			break;
		case SPR_GAM_BLOCK:
			imgPath = graphicsBaseDir + "GamBlock.png";
			slicesX = 3;
			slicesY = 1;
			break;
		case SPR_GAM_MNUITEMS:
			imgPath = graphicsBaseDir + "GamMnuItms.png";
			slicesX = 2;
			slicesY = 4;
			break;
		case SPR_GAM_PARTICLES:
			imgPath = graphicsBaseDir + "GamParticles.png";
			slicesX = 21;
			slicesY = 1;
			break;
			
		case SPR_GAM_BNSCROSS:
			imgPath = graphicsBaseDir + "GamBnsCross.png";
			slicesX = 8;
			slicesY = 2;
			break;
			
		case SPR_GAM_FLAME:
			imgPath = graphicsBaseDir + "GamFlame.png";
			slicesX = 8;
			slicesY = 1;
			break;
			
		case SPR_GAM_BNSFALLF:
			imgPath = graphicsBaseDir + "GamBnsFallF.png";
			slicesX = 8;
			slicesY = 2;
			break;
			
		// Reads the same file as SPR_MNU_ARROWLEFTRIGHT, but loads it again, so the two slots hold
		// separate images and sprites.
		case SPR_MNU_SCROLLARROWS:
			imgPath = graphicsBaseDir + "MnuArrwLeftRight.png";
			slicesX = 2;
			slicesY = 1;
			break;
		// Reads the same file as IMG_GAM_PANEL, split here into two frames stacked vertically.
		case SPR_GAM_PANELS:
			imgPath = graphicsBaseDir + "GamPnls.png";
			slicesX = 1;
			slicesY = 2;
			break;
			
		case SPR_MNU_SLCTR:
			imgPath = graphicsBaseDir + "MnuSlctr.png";
			slicesX = 1;
			slicesY = 1;
			break;
		case SPR_GAM_PNLCR:
			imgPath = graphicsBaseDir + "GamPnlsCor.png";
			slicesX = 2;
			slicesY = 2;
			break;
		}
		
		if (imgPath != null) {
			if (resSprs[sprIdx] == null) {
				// If the image fails to load, createSprite receives null and returns null, so the
				// slot stays empty and a later call tries again.
				resSprs[sprIdx] = createSprite(createImage(imgPath),slicesX,slicesY);
			} 
		}
	}
	
	public static void freeSprite(int sprIdx){
		resSprs[sprIdx] = null;
	}
	
	public static void loadSprites(int[] sprsIdx){
		for (int i = 0; i < sprsIdx.length; i++) {
			loadSprite(sprsIdx[i]);
		}
	}
	
	public static void freeSprites(int[] sprsIdx){
		for (int i = 0; i < sprsIdx.length; i++) {
			resSprs[sprsIdx[i]] = null;
		}
	}
	
	/**
	 * Builds the large menu font, covering Latin letters, accented letters, symbols and digits;
	 * the characters are given either as literals or as numeric char codes. The glyph widths and
	 * the characters are passed to GFont together. The last argument, fontCharsWidth[0], is the
	 * width of the first glyph, 'A'.
	 */
	private static GFont createGFontMenu(Image gFontImg){
		char[] fontChars = { 'A', 198, 'B', 'C', 'D', 208, 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'x','P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 193,192,196,197,194,195,199,268,270,201,200,203,202,282,205,204,207,206,317,327,209,211,210,214,212,213,218,217,220,219,366,221,340,344,346,352,356,381,223,'$','x','x','#','&','*','@','\\',8364,174,169,8482,'[','(','{','}',')',']','|','%','\u00b0','<','>','+','=','\u00f7','~','^','.',',',':',';','/','\'','\"','!','?',161,191, '_','-', //big charset
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', };
		
		short fontCharsWidth []; 
		short spaceBetweenChars = 0;
		
		int imgHeight = gFontImg.getHeight();
		// The image height picks the width table for that pixel size. For example, a 44-pixel-high
		// image gives 'A' a width of 26, while an 11-pixel image gives 6.
		switch (imgHeight) {
		case 11:
			fontCharsWidth = new short []{ 6,9,5,6,5,7,5,4,6,5,2,4,6,4,8,5,6,6,4,6,4,7,6,5,6,8,6,6,6,6,6,6,6,6,6,6,6,5,5,5,5,5,5,3,3,4,4,4,5,5,6,6,6,6,6,5,5,5,5,5,6,5,5,6,6,6,6,5,6,5,6,6,6,5,9,4,6,8,9,9,3,4,4,4,4,3,2,7,4,5,5,6,5,6,7,6,2,2,2,2,2,3,4,2,5,2,5,5,4,5,3,5,5,6,5,5,4,5,5 };
			break;
			
		case 14:
			fontCharsWidth = new short []{ 8,10,5,6,6,7,6,5,6,6,2,5,6,5,8,6,6,6,5,6,6,5,6,6,8,10,6,6,7,8,8,8,8,8,8,6,6,6,6,6,6,6,6,3,3,4,4,4,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,5,5,6,7,5,6,6,6,6,7,4,9,4,7,8,8,9,3,4,4,4,4,3,2,7,4,4,4,6,5,6,5,4,2,2,2,2,2,3,4,2,6,2,5,6,3,5,3,5,5,6,5,5,5,5,5 };
			break;
			
		case 18:
			fontCharsWidth = new short []{ 11,16,9,11,10,11,9,9,11,10,3,7,10,8,12,10,11,12,9,12,10,10,9,10,11,15,10,11,9,11,11,11,12,12,12,10,10,10,9,10,10,10,9,3,3,6,5,8,10,9,12,12,12,11,11,10,10,10,10,10,11,10,10,9,10,10,10,9,8,9,9,9,10,6,15,5,10,12,12,13,4,4,6,5,5,4,3,12,6,9,8,9,8,9,9,7,3,3,2,3,2,4,4,3,8,3,8,9,5,8,5,8,8,8,8,8,8,8,8 };
			break;
			
		case 22:
			fontCharsWidth = new short []{ 13,18,11,13,12,13,11,10,14,12,4,9,12,9,14,12,14,14,11,14,13,12,12,12,14,20,13,14,11,13,13,13,13,14,14,13,12,13,11,11,11,11,12,4,5,6,6,10,11,12,14,13,14,14,14,12,12,12,11,12,13,13,13,12,12,12,12,11,10,10,11,11,12,7,18,7,11,15,15,16,5,5,7,7,6,5,3,16,6,10,10,10,10,10,11,9,3,3,4,4,3,4,6,3,10,3,10,12,6,10,6,11,10,10,10,11,10,10,10 };
			break;
			
		case 44:
			fontCharsWidth = new short []{ 26,36,22,26,24,26,22,20,28,23,10,17,23,19,28,24,29,27,23,27,26,25,23,25,28,39,27,26,24,25,26,26,27,28,28,24,26,25,21,22,23,23,22,10,9,12,13,18,23,25,27,26,28,29,27,24,24,24,22,24,26,27,26,24,23,24,24,22,20,20,22,22,24,15,35,14,23,29,30,32,10,11,13,14,12,10,7,31,12,20,20,20,20,20,22,18,6,7,8,6,7,8,12,7,19,7,19,24,12,20,12,22,20,20,20,22,19,22,19 };
			break;
			
		// Any height that is not listed falls back to this table, which is almost the same as the
		// 22-pixel table.
		default:
			fontCharsWidth = new short []{ 13,18,11,13,12,13,11,10,14,12,4,9,12,9,14,12,14,14,11,14,13,12,12,12,14,20,13,14,11,13,13,13,13,14,14,13,12,13,11,11,11,11,12,4,5,6,6,10,11,12,14,13,14,14,14,12,12,12,11,12,13,13,13,12,12,12,12,11,10,10,11,11,12,7,18,7,11,15,15,16,5,6,6,7,6,5,3,16,6,10,10,10,10,10,11,9,3,3,4,4,3,4,6,3,10,3,10,12,6,10,6,11,10,10,10,11,10,10,10 };
		}
		
		
		return new GFont(gFontImg, fontChars, fontCharsWidth, spaceBetweenChars, fontCharsWidth[0]);
	}

	/**
	 * Builds the small game font, which holds four punctuation marks and the ten digits; its width
	 * tables likewise list the punctuation widths first, then the digits.
	 */
	private static GFont createGFontGame(Image gFontImg){
		char[] fontChars = { '.', ',',':','/',      //small charset
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', };
		
		short fontCharsWidth [];
		short spaceBetweenChars = 0;
		
		// Only the 8 and 14 pixel heights set a one-pixel gap between characters; every other
		// height keeps the gap at 0. For example, height 8 gives a gap of 1 and a width of 2 for
		// '.'.
		int imgHeight = gFontImg.getHeight();
		switch (imgHeight) {
		case 8:
			spaceBetweenChars = 1;
			fontCharsWidth = new short [] { 2,3,3,4, 6,4,5,5,5,5,5,6,6,5};
			break;
		case 11:
			fontCharsWidth = new short [] { 3,2,3,4, 7,4,7,7,7,6,7,6,7,6};
			break;
		case 12:
			fontCharsWidth = new short [] { 3,3,3,4, 8,5,7,7,8,8,7,7,7,7};
			break;

		case 14:
			spaceBetweenChars = 1;
			fontCharsWidth = new short [] { 3,4,3,4, 7,6,7,7,8,7,7,7,7,7};
			break;
			
		case 17:
			fontCharsWidth = new short [] { 4,4,5,6, 11,7,11,10,12,10,10,11,10,10};
			break;
		case 23:
			fontCharsWidth = new short [] { 5,6,6,8, 14,10,14,14,15,13,14,13,13,13};
			break;
		case 31:
			fontCharsWidth = new short [] { 7,7,7,12, 18,12,19,18,20,19,18,18,18,18};
			break;
		case 62:
			fontCharsWidth = new short [] { 14,13,15,24, 36,24,38,36,40,38,36,35,37,36};
			break;
		default:
			fontCharsWidth = new short [] { 7,8,8,12, 18,14,19,19,20,19,18,19,18,18};
		}
		
		
		return new GFont(gFontImg, fontChars, fontCharsWidth, spaceBetweenChars, fontCharsWidth[0]);
	}
	
	/**
	 * Does nothing if the slot is already filled. If the font image fails to load, the slot stays
	 * null. GFONT_NUMS has no loading code here, so its slot is never filled.
	 */
	public static void loadGFont(int gFontIdx){
		Image gFontImg = null;
		
		if (resGFonts[gFontIdx] == null) {
			switch (gFontIdx) {
			case  GFONT_MAIN:
				gFontImg = Resources.createImage(graphicsBaseDir + "fontMain.png");
				if (gFontImg != null) {
					resGFonts[gFontIdx] = Resources.createGFontMenu(gFontImg);
				}
				break;
			case GFONT_GAME:
				gFontImg = Resources.createImage(graphicsBaseDir + "fontGame.png");
				if (gFontImg != null) {
					resGFonts[gFontIdx] = Resources.createGFontGame(gFontImg);
				}
				break;
			case GFONT_NUMS:
	
				break;
			}
		}
	}
	
	/**
	 * Clears the slot so the next loadGFont call rebuilds the font from its image.
	 */
	public static void freeGFont(int gFontIdx){
		resGFonts[gFontIdx] = null;
	}
	
	public static void loadGFonts(int[] gFontsIdx){
		for (int i = 0; i < gFontsIdx.length; i++) {
			loadGFont(gFontsIdx[i]);
		}
	}
	
	public static void freeGFonts(int[] gFontsIdx){
		for (int i = 0; i < gFontsIdx.length; i++) {
			resGFonts[gFontsIdx[i]] = null;
		}
	}
	
	
	
	/**
	 * Language folder prefix used by loadText; it stays at the root "/" until initLangDirs is
	 * called.
	 */
	private static String langDir = "/";
	
	public static ResourceBundle[] resTexts = new ResourceBundle[TOTAL_TEXTS];
	
	/**
	 * For example, "sk" gives "/lang/sk/" and turns sysFont off, while "ru" also turns it on.
	 * Putting the literal first in equals means a null code does not throw: it sets sysFont to
	 * false and, by string concatenation, makes the folder "/lang/null/".
	 */
	public static void initLangDirs(String lang) {
		langDir = "/lang/" + lang + "/";
		if(("ru".equals(lang)) || ("cn".equals(lang))){
			sysFont = true;
		} else {
			sysFont = false;
		}
	}
	
	/**
	 * Unlike the other loaders, it builds a new bundle on every call even when the slot is already
	 * filled, so it picks up a changed langDir. Any index other than TEXT_MAIN leaves textPath
	 * null, and that null is still passed to the ResourceBundle constructor.
	 */
	public static void loadText(int textIdx){
		String textPath = null;
		
		switch (textIdx) {
		case TEXT_MAIN:
			textPath = langDir+"m.csr";
			break;
			
		}
		
		resTexts[textIdx] = new ResourceBundle(X.singleton, textPath);
					
	}
	
	/**
	 * Clears the only text slot; call loadText again before reading resTexts[0].
	 */
	public static void freeText(int textIdx){
		resTexts[textIdx] = null;
	}
}
