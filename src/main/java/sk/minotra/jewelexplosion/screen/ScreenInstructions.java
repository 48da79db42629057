/*
 * Shows a scrollable instructions page inside a framed dialog. beforeShow loads the images and
 * sprites, lays out the dialog, text area, scroll arrows and back soft key, then wraps three
 * joined text resources into one PreparedText. Each update moves a bouncing arrow offset and,
 * while a scroll action is held, shifts textOffsetY by half a font line, clamped between zero and
 * the text height minus the visible height. paint draws background, frame, arrows, text and soft
 * key from this shared state. Touches on the three rectangles become canvas key presses and
 * releases, and drags over the dialog scroll it directly.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenInstructions implements IScreen {
    /**
     * Indexes into rectItems and the values selectedCompId takes; TOTAL_COMP_IDS sizes the array.
     */
    private static final int COMP_ID_BACK = 0;
    private static final int COMP_ID_SCROLL_UP = 1;
    private static final int COMP_ID_SCROLL_DOWN = 2;
    private static final int TOTAL_COMP_IDS = 3;
    /**
     * Static, so all instances share the latest prepared text, and each beforeShow replaces it.
     */
    private static PreparedText preparedText = null;
    private boolean needRepaint;
    private int selectedCompId;
    /**
     * Pixels by which the wrapped text is shifted up inside rectText; scrolling never lets it go
     * below zero.
     */
    private int textOffsetY;
    /**
     * Which arrows paintDialogItems draws; at the start only the down arrow shows, because the
     * text begins at its top.
     */
    private boolean scrollUP = false;
    private boolean scrollDOWN = true;
    Rectangle[] rectItems=new Rectangle[TOTAL_COMP_IDS];
    Rectangle rectText=null;
    Rectangle rectDialog=null;
    /**
     * Arrow bounce offset, from 0 to 4 pixels, with arrowReturning telling updateArrow which way
     * it counts.
     */
    private int deltaY = 0;
    private boolean arrowReturning = false;
    MainCanvas mainCanvas;
    //------------------------------------------------------------------------------
    public ScreenInstructions(MainCanvas mainCanvas) {
        this.mainCanvas=mainCanvas;
    }

    //------------------------------------------------------------------------------
    @Override
    public void beforeShow() {
        // The frame image and sprites must be loaded before calculatePositions, which reads their
        // sizes.
        Resources.loadImages(new int[]{
                Resources.IMG_MNU_BG,
                Resources.IMG_MNU_INSTFRAME
        });
        Resources.loadSprites(new int[]{Resources.SPR_MNU_FK, Resources.SPR_MNU_ARROWUPDOWN});
        // rectText has to exist before prepareText, because its width is the wrap width.
        calculatePositions();
        Resources.loadText(Resources.TEXT_MAIN);
        textOffsetY = 0;
        // The system font path only sets a colour; the bitmap font path loads the font resource
        // before using it.
        if (Resources.sysFont) {
            preparedText = new PreparedText(Font.getDefaultFont());
            preparedText.setFontColor(0xd2c61c);
        } else {
            Resources.loadGFont(Resources.GFONT_MAIN);
            preparedText = new PreparedText(Resources.resGFonts[Resources.GFONT_MAIN]);
        }
        String controls = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_CONTROLS_TOUCH);
        // Main instructions, touch controls and menu items text are joined with blank lines and
        // wrapped as one block.
        preparedText.prepareText(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS) + "\n\n" + controls + "\n\n" + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MENU_ITEMS), rectText.width);
        preparedText.setLineHeightCorrection(-2);
    }

    //------------------------------------------------------------------------------
    @Override
    public void afterHide() {
        Resources.freeImages(new int[]{
                Resources.IMG_MNU_BG,
                Resources.IMG_MNU_INSTFRAME
        });
        Resources.freeSprites(new int[]{Resources.SPR_MNU_FK, Resources.SPR_MNU_ARROWUPDOWN});
        Resources.freeGFont(Resources.GFONT_MAIN);
    }

    //------------------------------------------------------------------------------
    @Override
    public void beforeInteruption() {
    }

    //------------------------------------------------------------------------------
    @Override
    public void afterInteruption() {
        // Menu music restarts after an interruption only when sound is on.
        if (MainCanvas.soundManager.IsSoundOn())
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
    }

    //------------------------------------------------------------------------------
    private void calculatePositions() {
        int fkWidth = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
        int fkHeight = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();
        int sprArrwUpDownWidth = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getWidth();
        int sprArrwUpDownHeight = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN].getHeight();

        int marginLeft = fkWidth;
        // Top of the frame image when it is centred vertically, matching the centred drawImage in
        // paintDialog.
        int dialogY = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() >> 1);

        //Rect Dialog
        rectDialog = new Rectangle(mainCanvas.getWidth()/2 + -Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth()/2
                +sprArrwUpDownWidth/2, dialogY+ fkHeight + sprArrwUpDownHeight, Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth()-sprArrwUpDownWidth, Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() - marginLeft - sprArrwUpDownHeight);

        //FK
        rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);

        //Rect Text
        int textMarginTop = Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() / 8;
        // The text area is the frame width less one arrow width per side and starts at the dialog
        // top. Its height loses one and a half eighths of the frame height. For example, with
        // canvas 240 and a 200x160 frame with 16 px arrows, the dialog has x = 120-100+8 = 28 and
        // width 184, and the text has x = 36 and width 168. 30 px comes off its height. The up
        // arrow rect sits just above the text, and the down arrow rect starts at its bottom.
        rectText = new Rectangle(mainCanvas.getWidth()/2 + -Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth()/2
                +sprArrwUpDownWidth, rectDialog.y, Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getWidth() - sprArrwUpDownWidth * 2, rectDialog.height - textMarginTop - (textMarginTop >> 1));
        //------------------------------------
        int dialogCenterX=rectDialog.getCenterX();
        //Arrow UP
        rectItems[COMP_ID_SCROLL_UP] = new Rectangle(dialogCenterX -(sprArrwUpDownWidth>>1),
                rectText.y-(sprArrwUpDownHeight<<1), sprArrwUpDownWidth , (sprArrwUpDownHeight<<1));
        //Arrow Down
        rectItems[COMP_ID_SCROLL_DOWN] = new Rectangle(dialogCenterX -(sprArrwUpDownWidth>>1),
                rectText.getBottom(), sprArrwUpDownWidth , (sprArrwUpDownHeight<<1));
    }

    //------------------------------------------------------------------------------
    @Override
    public void update(long lastRunLenght) {
        // The arrows animate every frame, but the text moves only while a scroll action is held.
        updateArrow();
        textMove();
        mainCanvas.repaint();
    }

    //------------------------------------------------------------------------------
    private void textMove() {
        // Action 1 scrolls up half a font height per update and shows both arrows. At zero it
        // clamps and leaves only the down arrow.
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
                scrollDOWN = true;
            }
            needRepaint = true;
        } else if (Keys.isActionPressed(2)) {
            // The largest offset that still fills rectText. For example, 500 px of text in a 200
            // px area stops at 300, and the down arrow is hidden.
            int maxOffsetY = preparedText.getTextHeight() - rectText.height;
            if (Resources.sysFont) {
                textOffsetY += Font.getDefaultFont().getHeight() >> 1;
                scrollUP = true;
                scrollDOWN = true;
            } else {
                textOffsetY += Resources.resGFonts[Resources.GFONT_MAIN].getHeight() >> 1;
                scrollUP = true;
                scrollDOWN = true;
            }

            if (textOffsetY > maxOffsetY) {
                textOffsetY = maxOffsetY;
                scrollUP = true;
                scrollDOWN = false;
            }
            needRepaint = true;
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void keyPressed(int keyCode) {
    }

    //------------------------------------------------------------------------------
    @Override
    public void keyReleased(int keyCode) {
        // Only a right soft key release is handled, and it replaces this screen with a new
        // ScreenMenu.
        if (Keys.isFKRightCode(keyCode)) {
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.COMP_ID_NONE));
            mainCanvas.repaint();
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void paint(Graphics g) {
        // Drawn in layer order: background, then frame, arrows and text, with the soft key last on
        // top.
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
        paintDialog(g);
        this.paintFK(g);
    }

    //------------------------------------------------------------------------------
    private void updateArrow() {
        // deltaY runs 1,2,3,4,4,3,2,1,0,0 over ten calls. The repeated values come from the calls
        // that only flip the direction.
        if (arrowReturning == false) {
            if (deltaY < 4) {
                deltaY += 1;
            } else if (deltaY == 4) {
                arrowReturning = true;
            }
        } else {
            if (deltaY > 0) {
                deltaY -= 1;
            } else if (deltaY == 0) {
                arrowReturning = false;
            }
        }
        mainCanvas.repaint();
    }

    //------------------------------------------------------------------------------
    private void paintDialog(Graphics g) {
        Image imgTitle = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
        // Anchor 3 is HCENTER|VCENTER, so the frame is centred on the canvas as calculatePositions
        // expects.
        g.drawImage(imgTitle, mainCanvas.getWidth() / 2, mainCanvas.getHeight() / 2, 3);
        paintDialogItems(g);
    }

    //------------------------------------------------------------------------------
    private void paintDialogItems(Graphics g) {
        // Arrows appear only when the text is at least as tall as the visible area.
        if (preparedText.getTextHeight() >= rectText.height) {
            Sprite sprArrwUpDown = Resources.resSprs[Resources.SPR_MNU_ARROWUPDOWN];
            if (scrollUP) {
                sprArrwUpDown.setFrame(1);
                // The up arrow sits at the bottom of its double-height rect and rises by deltaY.
                // The down arrow starts at the top of its rect and sinks by deltaY, so the two
                // bounce apart.
                sprArrwUpDown.setPosition(rectItems[COMP_ID_SCROLL_UP].x, rectItems[COMP_ID_SCROLL_UP].getBottom() -sprArrwUpDown.getHeight()- deltaY);
                sprArrwUpDown.paint(g);
            }
            if (scrollDOWN) {
                sprArrwUpDown.setFrame(0);
                sprArrwUpDown.setPosition(rectItems[COMP_ID_SCROLL_DOWN].x, rectItems[COMP_ID_SCROLL_DOWN].y + deltaY);
                sprArrwUpDown.paint(g);
            }
        }
        // The text is drawn into rectText, shifted by textOffsetY.
        preparedText.drawText(g, rectText, textOffsetY, Graphics.TOP | Graphics.LEFT);
    }

    //------------------------------------------------------------------------------
    private void paintFK(Graphics g) {
        Sprite sprFK = Resources.resSprs[Resources.SPR_MNU_FK];
        sprFK.setFrame(5);
        sprFK.setPosition(rectItems[COMP_ID_BACK].x, rectItems[COMP_ID_BACK].y);
        sprFK.paint(g);
    }

    //------------------------------------------------------------------------------
    @Override
    public void pointerPressed(int x, int y) {
        // Each rect containing the touch becomes selectedCompId and sends its own key code as a
        // press. The same code is released later in pointerDragged or pointerReleased.
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    case COMP_ID_BACK:
                        mainCanvas.keyPressed(-7);
                        break;
                    case COMP_ID_SCROLL_UP:
                        mainCanvas.keyPressed(9);
                        break;
                    case COMP_ID_SCROLL_DOWN:
                        mainCanvas.keyPressed(15);
                        break;
                    default:
                        mainCanvas.keyPressed(12);
                }
            }
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void pointerDragged(int x, int y) {

        // selectedCompId starts at 0, the back rect, before any press. Sliding off the pressed
        // rect releases its key straight in Keys.
        if (!rectItems[selectedCompId].contains(x, y)) {
            switch (selectedCompId) {
                case COMP_ID_BACK:
                    Keys.keyReleased(-7);
                    break;
                case COMP_ID_SCROLL_UP:
                    Keys.keyReleased(9);
                    break;
                case COMP_ID_SCROLL_DOWN:
                    Keys.keyReleased(15);
                    break;
                default:
                    Keys.keyReleased(12);
            }
        }

        // A drag between mid-screen and the bottom soft-key strip scrolls down, and one between
        // the top strip and mid-screen scrolls up. Each event moves half a font line, and y
        // exactly at the middle does neither. Both cases need x within the dialog span.
        if (y > MainCanvas.HEIGHT / 2 && y < MainCanvas.HEIGHT - Resources.resSprs[Resources.SPR_MNU_FK].getHeight()) {
            if (x >= rectDialog.x && x <= rectDialog.x + rectDialog.width) {
                dragDown();
            }
        } else if (y < MainCanvas.HEIGHT / 2 && y > + Resources.resSprs[Resources.SPR_MNU_FK].getHeight() + 0) {
            if (x >= rectDialog.x && x <= rectDialog.x + rectDialog.width) {
                dragUp();
            }
        }
    }

    //------------------------------------------------------------------------------
    public void dragUp() {
        // The same step and clamp as the upward branch of textMove, but with an immediate repaint.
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
            scrollDOWN = true;
        }
        needRepaint = true;
        mainCanvas.repaint();
    }

    //------------------------------------------------------------------------------
    public void dragDown() {
        // Same clamp as textMove: the offset stops at text height minus visible height, hiding the
        // down arrow.
        int maxOffsetY = preparedText.getTextHeight() - rectText.height;
        if (Resources.sysFont) {
            textOffsetY += Font.getDefaultFont().getHeight() >> 1;
            scrollUP = true;
            scrollDOWN = true;
        } else {
            textOffsetY += Resources.resGFonts[Resources.GFONT_MAIN].getHeight() >> 1;
            scrollUP = true;
            scrollDOWN = true;
        }
        if (textOffsetY > maxOffsetY) {
            textOffsetY = maxOffsetY;
            scrollUP = true;
            scrollDOWN = false;
        }
        needRepaint = true;
        mainCanvas.repaint();
    }

    //------------------------------------------------------------------------------
    @Override
    public void pointerReleased(int x, int y) {
        // Releases only if the key is still down, because a drag off the rect may have released it
        // already.
        switch (selectedCompId) {
            case COMP_ID_BACK:
                if (Keys.isKeyPressed(-7))
                    mainCanvas.keyReleased(-7);
                break;
            case COMP_ID_SCROLL_UP:
                if (Keys.isKeyPressed(9))
                    mainCanvas.keyReleased(9);
                break;
            case COMP_ID_SCROLL_DOWN:
                if (Keys.isKeyPressed(15))
                    mainCanvas.keyReleased(15);
                break;
            default:
                if (Keys.isKeyPressed(12))
                    mainCanvas.keyReleased(12);
        }
    }
}
