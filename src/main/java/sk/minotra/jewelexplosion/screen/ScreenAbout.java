/*
 * Shows an about screen: a centred frame image with a logo, a line built from the MIDlet's name
 * and version, and a back soft key in the bottom-right corner. beforeShow loads the images,
 * sprites and font, computes the layout and wraps the text, and afterHide frees them. paint only
 * redraws from that state, so beforeShow must run before the first paint. Releasing the right soft
 * key returns to the menu, and pointer presses on the back key or logo become simulated key codes
 * that pointerReleased later completes.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.X;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenAbout implements IScreen {
	
	private static final String	INLOGIC_URL		= "http://www.studio.example";
	private static final String	FACEBOOK_URL	= "http://www.facebook.com/examplestudio";
	
	private static final int COMP_ID_BACK = 0;
	private static final int COMP_ID_INLOGIC = 1;
	private static final int TOTAL_COMP_IDS = 2;

	private static final int textMarginTop = 20;

	private Rectangle rectDialog, rectText;
	private int selectedCompId;
	/**
	 * Hit areas indexed by the COMP_ID constants; pointerPressed scans them in index order, so the
	 * back key wins where areas overlap.
	 */
	private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];

	/**
	 * Static, so it is shared by all instances; each beforeShow replaces it with a text object for
	 * the current font.
	 */
	private static PreparedText preparedText;

	private MainCanvas mainCanvas;

	public ScreenAbout(MainCanvas mainCanvas) {
		
		this.mainCanvas = mainCanvas;
		
	}

	public void beforeShow() {
		
		Resources.loadImages(new int[] {Resources.IMG_MNU_BG, Resources.IMG_MNU_SELECTOR, Resources.IMG_INLOGIC_LOGO, Resources.IMG_MNU_INSTFRAME});
		Resources.loadSprites(new int[] { Resources.SPR_MNU_ITEMS, Resources.SPR_MNU_FK });
		
		// Must follow the loads above because it reads sprite and image sizes, and must come
		// before the text preparation below, which wraps to the width of rectText set here.
		calculatePositions();
		
		if (Resources.sysFont) {
			preparedText =
				new PreparedText(Font.getDefaultFont());
			preparedText.setFontColor(0xd2c61c);
		} else {
			Resources.loadGFont(Resources.GFONT_MAIN);
			preparedText =
				new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
		}

		// prepare text
		preparedText.prepareText(
				X.singleton.getAppProperty("MIDlet-Name").toUpperCase() + ", " +
					X.singleton.getAppProperty("MIDlet-Version"),
				rectText.width);
	}

	public void afterHide() {
		Resources.freeImages(new int[] {Resources.IMG_MNU_BG, Resources.IMG_MNU_SELECTOR, Resources.IMG_INLOGIC_LOGO, Resources.IMG_MNU_INSTFRAME});
		Resources.freeSprites(new int[] {Resources.SPR_MNU_FK});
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
		
		int fkWidth = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
		int fkHeight = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();
		
		int marginTop = MainCanvas.HEIGHT/2 -
		Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight()/2;
		
		rectDialog = new Rectangle(fkWidth,
				marginTop,
				MainCanvas.WIDTH - 2*fkWidth,
				Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight());
		// FKs
		rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH-fkWidth, MainCanvas.HEIGHT-fkHeight,fkWidth,fkHeight);

		// logo
		Image imgLogo =
			Resources.resImgs[Resources.IMG_INLOGIC_LOGO];
		// Centres the logo in the dialog, then lifts it by textMarginTop; for a dialog at y 60
		// with height 200 and a 40-pixel logo, y = 60 + 100 - 20 - 20 = 120.
		rectItems[COMP_ID_INLOGIC] = new Rectangle(
				rectDialog.x + (rectDialog.width >> 1) - (imgLogo.getWidth()>>1),
				rectDialog.y + (rectDialog.height >> 1) - (imgLogo.getHeight()>>1) - textMarginTop,
				imgLogo.getWidth(),
				imgLogo.getHeight());

		// The text area spans the dialog width and starts textMarginTop under the logo; its height
		// is half the dialog minus that margin, 200 / 2 - 20 = 80 in the example above.
		rectText = new Rectangle(
				rectDialog.x,
				rectItems[COMP_ID_INLOGIC].getBottom() + textMarginTop,
				rectDialog.width,
				(rectDialog.height >> 1) - textMarginTop);
	}

	public void update(long lastRunLenght) {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
		if (Keys.isFKRightCode(keyCode)) {
			mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.COMP_ID_NONE));
		}
		mainCanvas.repaint();
	}

	public void paint(Graphics g) {
		// background
		g.drawImage(
				Resources.resImgs[Resources.IMG_MNU_BG],
				0,
				0,
				20);

		paintDialog(g);
		paintFK(g);
		
		g.drawImage(
				Resources.resImgs[Resources.IMG_INLOGIC_LOGO],
				rectItems[COMP_ID_INLOGIC].x,
				rectItems[COMP_ID_INLOGIC].y,
				20);

		// text
		preparedText.drawText(
				g,
				rectText,
				0,
				17);
	}

	private void paintDialog(Graphics g) {
		Image imgTitle = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
		// Anchor 3 (HCENTER|VCENTER) centres the frame on the canvas size reported at paint time.
		g.drawImage(imgTitle, mainCanvas.getWidth()/2, mainCanvas.getHeight()/2, 3);
	}
	
	private void paintFK(Graphics g) {
		Sprite sprFK = Resources.resSprs[Resources.SPR_MNU_FK];
		
		sprFK.setFrame(5);
		sprFK.setPosition(rectItems[COMP_ID_BACK].x, rectItems[COMP_ID_BACK].y);
		sprFK.paint(g);
	}

	public void pointerPressed(int x, int y) {
		// Only the first area containing the point is taken; a press outside all areas leaves
		// selectedCompId at its previous value.
		for (int i = 0; i < rectItems.length; i++) {
			if (rectItems[i].contains(x,y)) {
				// component selected
				selectedCompId = i;
				// Presses are fed to the canvas as key codes, -7 for the back area and 12
				// otherwise, so they take the same route as hardware keys.
				switch (selectedCompId) {
					case COMP_ID_BACK:
						mainCanvas.keyPressed(-7);//FK
						break;
					default:
						mainCanvas.keyPressed(12);
						mainCanvas.repaint();
						break;
				}
				break;
			}
		}
	}

	public void pointerDragged(int x, int y) {
		// Leaving the selected area clears the simulated key in Keys without calling the canvas,
		// so the isKeyPressed check in pointerReleased then skips the release and the tap is
		// cancelled.
		if (!rectItems[selectedCompId].contains(x,y)) {
			// no longer selected
			switch (selectedCompId) {
				case COMP_ID_BACK:
					Keys.keyReleased(-7);
					break;
				default:
					Keys.keyReleased(12);
					break;
			}
		}
	}

	public void pointerReleased(int x, int y) {
		switch (selectedCompId) {
			case COMP_ID_BACK:
				// Completes the key only if it is still marked pressed, meaning the pointer never
				// dragged off the area.
				if (Keys.isKeyPressed(-7)) mainCanvas.keyReleased(-7);
				break;
			default:
				if (Keys.isKeyPressed(12)) mainCanvas.keyReleased(12);
				break;
		}
	}
}
