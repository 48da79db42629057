/*
 * Shows the high-score table for one game mode and lets the player cycle through the modes with
 * keys, the on-screen arrows or horizontal swipes, or go back to the menu. beforeShow loads the
 * art and font, computes layout rectangles from their sizes, loads or creates the stored score
 * list, and copies the current mode's entries into the names and scores arrays that paint reads.
 * update moves the arrow offset on each tick and asks for a repaint. Pointer presses become
 * synthetic key codes sent to mainCanvas, and keyReleased carries out the back and mode-change
 * actions.
 */
package sk.minotra.jewelexplosion.screen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.Game;
import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.RMSObjects;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenScore implements IScreen {

    MainCanvas mainCanvas;
    /**
     * Indexes into rectItems. TOTAL_COMP_IDS sets the array length.
     */
    private static final int COMP_ID_BACK = 0;
    private static final int COMP_ID_SCROLL_LEFT = 1;
    private static final int COMP_ID_SCROLL_RIGHT = 2;
    private static final int TOTAL_COMP_IDS = 3;
    /**
     * Last component that pointerPressed hit. pointerDragged and pointerReleased act on it, so a
     * press that hits nothing leaves the previous value, which starts as 0, the back button.
     */
    private int selectedCompId;
    /**
     * Pixel offset that paint adds outward from the frame edge to both scroll arrows. updateArrow
     * keeps it in 0..15.
     */
    private int deltaX;
    private Rectangle rectDialog;
    private Rectangle rectText;
    private boolean arrowReturning = false;
    /**
     * Width of the scroll-arrow sprite. It serves as the column indent for the rank, name and
     * score text, and as the unit for the arrow touch areas.
     */
    private static int marginLeft;
    private int gameMode;
    private static int modeNameVPosition;
    /**
     * Up to ten entries for the shown mode. A null name marks the end of the list, and paint stops
     * drawing there.
     */
    private String[] names = new String[10];
    private String[] scores = new String[10];
    /**
     * Press point (x1, y1) and release point (x2, y2), compared in pointerReleased to detect a
     * swipe.
     */
    private int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
    private boolean tapped = false;

    public ScreenScore(MainCanvas _mainCanvas, int _gameMode) {
        mainCanvas = _mainCanvas;
        gameMode = _gameMode;
    }

    @Override
    public void beforeShow() {
        // These must be loaded before calculatePositions, which reads their widths and heights.
        Resources.loadImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_INSTFRAME});
        Resources.loadSprites(new int[]{Resources.SPR_MNU_FK, Resources.SPR_MNU_SCROLLARROWS, Resources.SPR_MNU_ARROWUPDOWN});
        calculatePositions();
        for (int i = 0; i < 10; i++) {
            names[i] = null;
        }
        // The bitmap font is needed only when the system font is off, and paint chooses its
        // drawing branch on the same flag.
        if (!Resources.sysFont) {
            Resources.loadGFont(Resources.GFONT_MAIN);
        }
        // Record store slot 0 holds the scores. If it is missing or fails to load, the default
        // list is written instead.
        RMSObjects.createRMSConnect(0);
        if (RMSObjects.rmsConnects[0].isExist()) {
            if (!RMSObjects.rmsConnects[0].load()) {
                createDefaultScoreList();
            }
        } else {
            createDefaultScoreList();
        }
        prepareScoreList();
    }

    // Fills the local score store with ten default entries for each of the four game modes.
    private void createDefaultScoreList() {
        // Default values run 100, 200 … 1000 for each mode, all with the same name.
        RMSObjects.rmsConnects[0].create();
        int i, j;
        for (j = Game.MODE_ACTION; j <= Game.MODE_BLOCKS; j++) {
            for (i = 0; i < 10; i++) {
                PowV2ScoreItem scoreItem = new PowV2ScoreItem();
                scoreItem.powGameId = j;
                scoreItem.scorePos = 0;
                scoreItem.scoreValue = (i + 1) * 100;
                scoreItem.userName = "JB";
                RMSObjects.localScores.insertScoreItem(scoreItem, true);
            }
        }
        // Saving lets later visits find an existing store and skip the defaults.
        RMSObjects.rmsConnects[0].save();
    }

    @Override
    public void afterHide() {
        // Releases the same images and sprites that beforeShow loaded.
        Resources.freeImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_INSTFRAME});
        Resources.freeSprites(new int[]{Resources.SPR_MNU_FK, Resources.SPR_MNU_SCROLLARROWS, Resources.SPR_MNU_ARROWUPDOWN});
        Resources.freeGFont(Resources.GFONT_MAIN);
    }

    @Override
    public void beforeInteruption() {
    }

    @Override
    public void afterInteruption() {
        // Restarts the menu music after an interruption, but only when sound is on.
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    private void calculatePositions() {
        int fkWidth = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
        int fkHeight = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();
        marginLeft = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getWidth();
        // Frame rectangle: the frame image centred on the canvas, shifted right by one
        // up/down-arrow width. Example: canvas 240×320, frame 200×240, arrow width 10 gives x =
        // 120−100+10 = 30 and y = 160−120 = 40.
        rectDialog = new Rectangle(mainCanvas.getWidth() / 2 - Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() / 2 + Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getWidth(), mainCanvas.getHeight() / 2 - Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() / 2, Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth(), Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight());
        // Text area: the frame's x, one scroll-arrow height lower, two up/down-arrow widths
        // narrower and three scroll-arrow heights shorter. With the numbers above and an arrow
        // height of 16, that is y = 56, width 180, height 192.
        rectText = new Rectangle(mainCanvas.getWidth() / 2 - Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() / 2 + Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getWidth(), mainCanvas.getHeight() / 2 - Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() / 2 + Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getHeight(), Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() - Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getWidth() * 2, Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() - Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getHeight() * 3);
        // The back button sits in the bottom-right corner and uses the MainCanvas.WIDTH/HEIGHT
        // constants, not getWidth()/getHeight().
        rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
        modeNameVPosition = mainCanvas.getHeight() / 2 - Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() / 2;
        marginLeft = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getWidth();
        final int arrHeight = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS].getHeight();
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS];
        Image imgTitle = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
        // Touch areas are three times the arrow sprite in each dimension and start at the frame's
        // vertical centre, so they cover more than the drawn arrow. The left area starts one arrow
        // width left of the frame, the right one at the frame's right edge.
        rectItems[COMP_ID_SCROLL_LEFT] = new Rectangle(mainCanvas.getWidth() / 2 - imgTitle.getWidth() / 2 - sprArrows.getWidth(), rectDialog.getCenterY(), marginLeft * 3, arrHeight * 3);
        rectItems[COMP_ID_SCROLL_RIGHT] = new Rectangle(mainCanvas.getWidth() / 2 + imgTitle.getWidth() / 2, rectDialog.getCenterY(), marginLeft * 3, arrHeight * 3);
    }

    private void prepareScoreList() {
        // A null Vector is treated as an empty list.
        Vector scores = RMSObjects.localScores.getScoresForGame(gameMode);
        int scoresCount = 0;
        if (scores != null) {
            scoresCount = scores.size();
        }
        // Copies up to ten entries and nulls the remaining names. Score strings past the count
        // keep old values, but paint never reaches them.
        for (int i = 0; i < 10; i++) {
            if (i < scoresCount) {
                PowV2ScoreItem scoreItem = (PowV2ScoreItem) scores.elementAt(i);
                names[i] = new String(scoreItem.userName);
                this.scores[i] = Integer.toString(scoreItem.scoreValue);
            } else {
                names[i] = null;
            }
        }
    }

    @Override
    public void update(long lastRunLenght) {
        updateArrow();
    }

    @Override
    public void keyPressed(int param) {
    }

    @Override
    public void keyReleased(int param) {
        // The right soft key replaces this screen with the menu.
        if (Keys.isFKRightCode(param)) {
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.COMP_ID_NONE));
            mainCanvas.repaint();
        } else if (Keys.isActionPressed(3)) {
            gameMode--;
            if (gameMode < Game.MODE_ACTION) {
                gameMode = Game.MODE_BLOCKS;
            }
            prepareScoreList();
            mainCanvas.repaint();
        } else if (Keys.isActionPressed(4)) {
            gameMode++;
            if (gameMode > Game.MODE_BLOCKS) {
                gameMode = Game.MODE_ACTION;
            }
            prepareScoreList();
            mainCanvas.repaint();
        }
    }

    // Moves the arrows back and forth between offsets 0 and 15.
    private void updateArrow() {
        // The flag flips only on the tick after an end value is reached, so a full cycle from 0
        // takes 15 + 1 + 15 + 1 = 32 updates.
        if (!arrowReturning) {
            if (deltaX < 15) {
                deltaX++;
            } else if (deltaX == 15) {
                arrowReturning = true;
            }
        } else if (deltaX > 0) {
            deltaX--;
        } else if (deltaX == 0) {
            arrowReturning = false;
        }
        mainCanvas.repaint();
    }

    @Override
    public void paint(Graphics g) {
        int i = 0, yPos = 0;
        // Anchors are MIDP Graphics constants: 20 = TOP|LEFT, 3 = HCENTER|VCENTER, 17 =
        // TOP|HCENTER, 24 = TOP|RIGHT.
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, 20);
        Image imgTitle = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
        g.drawImage(imgTitle, mainCanvas.getWidth() / 2, mainCanvas.getHeight() / 2, 3);
        Sprite sprArrows = Resources.resSprs[Resources.SPR_MNU_SCROLLARROWS];
        sprArrows.setFrame(0);
        // Sprite frame 0 is drawn left of the frame and frame 1 to its right. deltaX pushes each
        // arrow further outward.
        sprArrows.setPosition(mainCanvas.getWidth() / 2 - imgTitle.getWidth() / 2 - sprArrows.getWidth() - deltaX, rectDialog.getCenterY());
        sprArrows.paint(g);
        sprArrows.setFrame(1);
        sprArrows.setPosition(mainCanvas.getWidth() / 2 + imgTitle.getWidth() / 2 + deltaX, rectDialog.getCenterY());
        sprArrows.paint(g);
        if (Resources.sysFont) {
            g.setColor(0xd2c61c);
            g.setFont(Font.getDefaultFont());
            // The title text index is TEXT_MODE1_NAME offset by gameMode.
            g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(gameMode + Resources.TEXT_MODE1_NAME), rectText.getCenterX(), rectText.y, 17);
            yPos = rectText.y;
            // yPos advances one line before each row, and each row draws one line below yPos. A
            // row is skipped, and drawing stops, once it would leave less than a line above the
            // text area's bottom. Example: a 16-pixel font, y 56, bottom 248: row k has yPos =
            // 56+16k, and it stops only when 56+16k+32 > 248, that is k > 10, so all ten rows fit.
            for (i = 0; i < 10 && names[i] != null; i++) {
                yPos += Font.getDefaultFont().getHeight();
                if ((yPos + Font.getDefaultFont().getHeight() * 2) > (rectText.getBottom())) {
                    break;
                }
                // Rank goes at one indent, name at two indents, and score is right-aligned one
                // indent in from the right edge.
                g.drawString(Integer.toString(i + 1), rectText.x + marginLeft, yPos + Font.getDefaultFont().getHeight(), 20);
                g.drawString(names[i], rectText.x + marginLeft * 2, yPos + Font.getDefaultFont().getHeight(), 20);
                g.drawString(scores[i], rectText.getRight() - marginLeft, yPos + Font.getDefaultFont().getHeight(), 24);
            }
        } else {
            // Same layout as the system-font branch, drawn through the bitmap font with char
            // arrays.
            GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
            font.drawString(g, Resources.resTexts[Resources.TEXT_MAIN].getHashedString(gameMode + Resources.TEXT_MODE1_NAME).toCharArray(), rectText.getCenterX(), rectText.y, 17);
            yPos = rectText.y;
            for (i = 0; i < 10 && names[i] != null; i++) {
                yPos += font.getHeight();
                if ((yPos + font.getHeight() * 2) > (rectText.getBottom())) {
                    break;
                }
                font.drawString(g, Integer.toString(i + 1).toCharArray(), rectText.x + marginLeft, yPos + font.getHeight(), 20);
                font.drawString(g, names[i].toCharArray(), rectText.x + marginLeft * 2, yPos + font.getHeight(), 20);
                font.drawString(g, scores[i].toCharArray(), rectText.getRight() - marginLeft, yPos + font.getHeight(), 24);
            }
        }
        Sprite sprBtns = Resources.resSprs[Resources.SPR_MNU_FK];
        // Frame 5 of the soft-key sprite is drawn as the back button.
        sprBtns.setFrame(5);
        sprBtns.setPosition(rectItems[COMP_ID_BACK].x, rectItems[COMP_ID_BACK].y);
        sprBtns.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
        x1 = x;
        y1 = y;
        // Every rectangle is tested, so where areas overlap the last hit decides selectedCompId. A
        // hit sends key -7 for back, 11 for left and 13 for right.
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    case COMP_ID_BACK:
                        mainCanvas.keyPressed(-7);
                        break;
                    case COMP_ID_SCROLL_LEFT:
                        mainCanvas.keyPressed(11);
                        break;
                    case COMP_ID_SCROLL_RIGHT:
                        mainCanvas.keyPressed(13);
                        break;
                    default:
                        mainCanvas.keyPressed(12);
                        break;
                }
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Leaving the selected area calls Keys.keyReleased directly, not mainCanvas.keyReleased,
        // so this screen's keyReleased handler is not run from here.
        if (!rectItems[selectedCompId].contains(x, y)) {
            switch (selectedCompId) {
                case COMP_ID_BACK:
                    Keys.keyReleased(-7);
                    break;
                case COMP_ID_SCROLL_LEFT:
                    Keys.keyReleased(11);
                    break;
                case COMP_ID_SCROLL_RIGHT:
                    Keys.keyReleased(13);
                    break;
                default:
                    Keys.keyReleased(12);
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        x2 = x;
        y2 = y;
        // A horizontal move of more than 20 pixels counts as a swipe between game modes.
        if (!tapped) {
            // Example: a press at x1 = 100 and a release at 125 gives 125 > 120, so swipeRight
            // runs. A release at 79 gives 99 < 100, so swipeLeft runs. A release at 85 counts as a
            // tap. After a swipe, the key state is reset.
            if (x2 > x1 + 20) {
                swipeRight();
                Keys.resetAllPressedKeysAndActions();
            } else {
                if ((x2 + 20) < x1) {
                    swipeLeft();
                    Keys.resetAllPressedKeysAndActions();
                } else {
                    tapped = true;
                }
            }
        }
        // The release is passed on only if the matching key is still marked pressed. Every branch
        // resets tapped, so each gesture starts with it false.
        switch (selectedCompId) {
            case COMP_ID_BACK:
                if (Keys.isKeyPressed(-7)) {
                    mainCanvas.keyReleased(-7);
                }
                tapped = false;
                break;
            case COMP_ID_SCROLL_LEFT:
                if (Keys.isKeyPressed(11)) {
                    mainCanvas.keyReleased(11);
                }
                tapped = false;
                break;
            case COMP_ID_SCROLL_RIGHT:
                if (Keys.isKeyPressed(13)) {
                    mainCanvas.keyReleased(13);
                }
                tapped = false;
                break;
            default:
                if (Keys.isKeyPressed(12)) {
                    mainCanvas.keyReleased(12);
                }
                tapped = false;
        }
    }

    /**
     * Steps to the previous mode, wrapping from MODE_ACTION to MODE_BLOCKS, reloads that mode's
     * entries and repaints.
     */
    private void swipeLeft() {
        gameMode--;
        if (gameMode < Game.MODE_ACTION) {
            gameMode = Game.MODE_BLOCKS;
        }
        prepareScoreList();
        mainCanvas.repaint();
    }

    /**
     * Steps to the next mode, wrapping from MODE_BLOCKS back to MODE_ACTION, reloads the list and
     * repaints.
     */
    private void swipeRight() {
        gameMode++;
        if (gameMode > Game.MODE_BLOCKS) {
            gameMode = Game.MODE_ACTION;
        }
        prepareScoreList();
        mainCanvas.repaint();
    }
}
