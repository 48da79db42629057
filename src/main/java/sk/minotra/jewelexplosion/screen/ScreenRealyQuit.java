/*
 * Shows the quit confirmation: the menu background, a centred frame with the question text, and
 * two bottom-corner buttons. beforeShow loads the images, the function-key sprite and the text,
 * plus the bitmap font unless the system font is used, and then lays out the corner rectangles.
 * Keys act on release: the left function key ends the application through X.quitApp and the right
 * one goes back to a fresh ScreenMenu. Touches become key codes -6 and -7 sent to the canvas, and
 * selectedCompId records which button the press landed on so drags and releases can be matched to
 * it.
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
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenRealyQuit implements IScreen
{
    private static final int COMP_ID_YES = 0;
    private static final int COMP_ID_NO = 1;

    private static final int TOTAL_COMP_IDS = 2;

    private Rectangle rectDialog;
    private Rectangle rectItems[] = new Rectangle[TOTAL_COMP_IDS];

    private int selectedComMenuId;
    /**
     * The button last touched; before any press it holds the int default 0, which is COMP_ID_YES.
     */
    private int selectedCompId;

    private MainCanvas mainCanvas;

    public ScreenRealyQuit(MainCanvas canvas, int selectedItem)
    {
        this.mainCanvas = canvas;
        selectedComMenuId = selectedItem;
    }

    @Override
    public void beforeShow()
    {
        Resources.loadImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_INSTFRAME});
        Resources.loadSprites(new int[]{Resources.SPR_MNU_FK});
        // calculatePositions reads sprite and image sizes, so it must follow the loads.
        calculatePositions();
        //Fonts
        Resources.loadText(Resources.TEXT_MAIN);
        // The bitmap font is needed only when the system font is off; paintDialogItems makes the
        // same choice.
        if (!Resources.sysFont)
        {
            Resources.loadGFont(Resources.GFONT_MAIN);
        }
    }

    @Override
    public void afterHide()
    {
        Resources.freeImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_INSTFRAME});
        Resources.freeSprites(new int[]{Resources.SPR_MNU_FK});
        //Fonts
        Resources.freeGFont(Resources.GFONT_MAIN);
    }

    @Override
    public void beforeInteruption()
    {

    }

    @Override
    public void afterInteruption()
    {
        // Menu music resumes only when the sound setting is on.
        if (MainCanvas.soundManager.IsSoundOn())
        {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    private void calculatePositions()
    {
        int fkWidth = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
        int fkHeight = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();

        // The frame is centred vertically and inset by one function-key width on each side, as in
        // the menu.
        int position = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight() >> 1);
        rectDialog = new Rectangle(fkWidth, position, MainCanvas.WIDTH - (fkWidth << 1), Resources.resImgs[Resources.IMG_MNU_INSTFRAME].getHeight());

        // YES takes the bottom-left corner and NO the bottom-right, each the size of one
        // function-key frame.
        rectItems[COMP_ID_YES] = new Rectangle(0, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
        rectItems[COMP_ID_NO] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
    }

    @Override
    public void update(long lastRunLenght)
    {
    }

    @Override
    public void paint(Graphics g)
    {
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, 20);

        paintDialog(g);

        paintFK(g);
    }

    public void paintDialog(Graphics g)
    {
        Image imgDialog;
        imgDialog = Resources.resImgs[Resources.IMG_MNU_INSTFRAME];
        // The frame is centred on the canvas's own reported size, not on the WIDTH and HEIGHT
        // constants.
        g.drawImage(imgDialog, mainCanvas.getWidth() / 2, mainCanvas.getHeight() / 2, 3);

        paintDialogItems(g);
    }

    public void paintDialogItems(Graphics g)
    {
        // With the system font, anchor 17 (TOP|HCENTER) at the middle minus half the font height
        // puts the text's vertical centre on the screen centre; the colour is reset to black
        // afterwards.
        if (Resources.sysFont)
        {
            g.setFont(Font.getDefaultFont());
            g.setColor(0xD2C61C);
            g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_REALY_QUIT), MainCanvas.WIDTH >> 1, (MainCanvas.HEIGHT >> 1) - (Font.getDefaultFont().getHeight() >> 1), 17);
            g.setColor(0x000000);
        }
        else
        {
            GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
            char ch[] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_REALY_QUIT).toCharArray();
            // The bitmap font is drawn with anchor 3 (HCENTER|VCENTER) straight at the screen
            // centre.
            font.drawString(g, ch, (MainCanvas.WIDTH >> 1), (MainCanvas.HEIGHT >> 1), 3);
        }

    }


    public void paintFK(Graphics g)
    {
        Sprite sprFK = Resources.resSprs[Resources.SPR_MNU_FK];

        sprFK.setFrame(3);
        sprFK.setPosition(rectItems[COMP_ID_YES].x, rectItems[COMP_ID_YES].y);
        sprFK.paint(g);

        sprFK.setFrame(4);
        sprFK.setPosition(rectItems[COMP_ID_NO].x, rectItems[COMP_ID_NO].y);
        sprFK.paint(g);
    }

    @Override
    public void keyPressed(int keyCode)
    {
    }

    @Override
    public void keyReleased(int keyCode)
    {
        // Only the two function keys act; any other key just repaints.
        if (Keys.isFKLeftCode(keyCode))
        {
            X.quitApp();
        }
        else if (Keys.isFKRightCode(keyCode))
        {
            // The menu is rebuilt with COMP_ID_NONE, so no button is highlighted and its first key
            // selects play.
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.COMP_ID_NONE));
        }
        mainCanvas.repaint();
    }

    @Override
    public void pointerPressed(int x, int y)
    {
        // A press outside both buttons leaves selectedCompId unchanged.
        for (int i = 0; i < rectItems.length; ++i)
        {
            if (rectItems[i].contains(x, y))
            {
                selectedCompId = i;
                switch (selectedCompId)
                {
                    case COMP_ID_NO:
                        mainCanvas.keyPressed(-7);
                        break;
                    case COMP_ID_YES:
                        mainCanvas.keyPressed(-6);
                        break;
                    default:
                        mainCanvas.keyPressed(12);
                        break;
                }
                break;
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        // When the pointer leaves the pressed button, its code is released through Keys directly
        // and pointerPressed then tests the point again, so sliding onto the other button presses
        // that one instead.
        if (rectItems[selectedCompId].contains(x, y) == false)
        {
            switch (selectedCompId)
            {
                case COMP_ID_YES:
                    Keys.keyReleased(-6);
                    break;
                case COMP_ID_NO:
                    Keys.keyReleased(-7);
                    break;
                default:
                    Keys.keyReleased(12);
            }
            pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y)
    {
        // The release is forwarded only while Keys still reports the code as held; unlike the
        // menu, selectedCompId is not cleared afterwards.
        switch (selectedCompId)
        {
            case COMP_ID_YES:
                if (Keys.isKeyPressed(-6))
                {
                    mainCanvas.keyReleased(-6);
                }
                break;
            case COMP_ID_NO:
                if (Keys.isKeyPressed(-7))
                {
                    mainCanvas.keyReleased(-7);
                }
                break;
            default:
                if (Keys.isKeyPressed(12))
                {
                    mainCanvas.keyReleased(12);
                }
        }
    }
}
