/*
 * Lets the player pick a language from eight flags laid out in two columns and four rows.
 * beforeShow loads the flags, computes their rectangles and selects index 0. Key releases move
 * selectedCompId within the grid. Action 5 passes the language code at that index to
 * Resources.initLangDirs and switches to ScreenSplash. The selector outline is placed and drawn
 * only when touch is not active. Touches on a flag set the selection and go to the canvas as key
 * 12 presses and releases.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenLanguage implements IScreen {

    /**
     * Zero, so the selector exactly matches a flag's size.
     */
    private static final int selectorPadding = 0;
    private Rectangle rectSelector;
    /**
     * Flag images in grid order. Index i also picks langCodes[i] and rectItems[i], so these must
     * keep the same length and order.
     */
    private static int[] imgsForCompId = {
        Resources.IMG_LANG_EN, Resources.IMG_LANG_DE, Resources.IMG_LANG_FR, Resources.IMG_LANG_IT, Resources.IMG_LANG_ES,
        Resources.IMG_LANG_PT, Resources.IMG_LANG_RU, Resources.IMG_LANG_SK};
    private Rectangle[] rectItems = new Rectangle[imgsForCompId.length];
    private int selectedCompId;
    private static String[] langCodes = {"en", "de", "fr", "it", "es", "pt", "ru", "sk"};
    private MainCanvas mainCanvas;

    public ScreenLanguage(MainCanvas mainCanvas) {
        this.mainCanvas = mainCanvas;
    }

    //------------------------------------------------------------------------------
    @Override
    public void beforeShow() {
        Resources.loadImages(imgsForCompId);
        calculatePositions();
        selectedCompId = 0;
        calculateSelectorPos();
    }

    //------------------------------------------------------------------------------
    @Override
    public void afterHide() {
        Resources.freeImages(imgsForCompId);
    }

    //------------------------------------------------------------------------------
    @Override
    public void beforeInteruption() {
    }

    //------------------------------------------------------------------------------
    @Override
    public void afterInteruption() {
    }

    //------------------------------------------------------------------------------
    private void calculatePositions() {
        // The English flag's size is used for every cell and for the selector.
        Image imgLanguage = Resources.resImgs[Resources.IMG_LANG_EN];
        int imgWidth = imgLanguage.getWidth();
        int imgHeight = imgLanguage.getHeight();

        // two columns and four rows of flags, evenly spaced
        int space = (MainCanvas.WIDTH - 2 * imgWidth) / 3;
        int spaceY = (MainCanvas.HEIGHT - 4 * imgHeight) / 5;

        for (int i = 0; i < imgsForCompId.length; i++) {
            // Index i goes to column i % 2 and row i / 2. For example, with width 240 and a 60 px
            // flag, space is 40, so the columns sit at x = 40 and x = 140; i = 5 is column 1, row
            // 2.
            rectItems[i] = new Rectangle(i % 2 * (imgWidth + space) + space, (i / 2) * (imgHeight + spaceY) + spaceY, imgWidth, imgHeight);
        }
        Image imgFlag = Resources.resImgs[Resources.IMG_LANG_EN];
        rectSelector = new Rectangle(0, 0, imgFlag.getWidth() + selectorPadding, imgFlag.getHeight() + selectorPadding);
    }

    //------------------------------------------------------------------------------
    private void calculateSelectorPos() {

        // Skipped in touch mode, where paint draws no selector.
        if (!MainCanvas.touchActivated) {
            rectSelector.x = rectItems[selectedCompId].x - selectorPadding;
            rectSelector.y = rectItems[selectedCompId].y - selectorPadding;
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void update(long lastRunLenght) {
    }

    //------------------------------------------------------------------------------
    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
        // Actions 3 and 4 only switch between the two columns of a row: an odd index steps down,
        // an even one steps up. Actions 1 and 2 move two places while the row stays within 0..3,
        // so the index stays within 0..7.
        if (Keys.isActionGeneratedByKey(3, keyCode)) {
            if (selectedCompId % 2 == 1) {
                selectedCompId--;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(4, keyCode)) {
            if (selectedCompId % 2 == 0) {
                selectedCompId++;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(1, keyCode)) {
            if (selectedCompId / 2 > 0) {
                selectedCompId -= 2;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
            if (selectedCompId / 2 < 3) {
                selectedCompId += 2;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
            // Applies the code at the selected index, then moves on to the splash screen.
            Resources.initLangDirs(langCodes[selectedCompId]);
            mainCanvas.changeLastActiveScreen(new ScreenSplash(mainCanvas));
        }
        // Repaints after every release, handled or not.
        mainCanvas.repaint();
    }

    //------------------------------------------------------------------------------
    @Override
    public void paint(Graphics g) {
        // Fills the whole screen with the background colour before drawing the flags.
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        g.setColor(94, 18, 48);
        g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        for (int i = 0; i < imgsForCompId.length; i++) {
            g.drawImage(Resources.resImgs[imgsForCompId[i]], rectItems[i].x, rectItems[i].y, Graphics.TOP | Graphics.LEFT);
        }
        if (!MainCanvas.touchActivated) {
            // The outline is drawn on the selector and again one pixel outside it, giving a
            // double-width border.
            g.setColor(16770816);
            g.drawRect(rectSelector.x, rectSelector.y, rectSelector.width, rectSelector.height);
            g.drawRect(rectSelector.x - 1, rectSelector.y - 1, rectSelector.width + 2, rectSelector.height + 2);
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void pointerPressed(int x, int y) {

        // Each flag under the touch becomes the selection and sends key 12 as a press to the
        // canvas.
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    default:
                        mainCanvas.keyPressed(12);
                }
            }
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void pointerDragged(int x, int y) {
        // Leaving the touched flag releases key 12 directly in Keys.
        if (!rectItems[selectedCompId].contains(x, y)) {

            switch (selectedCompId) {
                default:
                    Keys.keyReleased(12);
            }
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void pointerReleased(int x, int y) {
        // Releases key 12 through the canvas only if it is still down, because a drag off the flag
        // may already have released it.
        switch (selectedCompId) {
            default:
                if (Keys.isKeyPressed(12))
                    mainCanvas.keyReleased(12);
        }
    }
}
