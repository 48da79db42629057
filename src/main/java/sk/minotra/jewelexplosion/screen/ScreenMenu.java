/*
 * Shows the main menu: a background, a centred frame holding four stacked buttons (play,
 * instructions, score, about) and two bottom-corner buttons. It turns key and touch input into
 * moves to other screens or a sound toggle. beforeShow loads the art and then lays out rectItems,
 * which paint and the pointer handlers read; afterHide frees the same resources. Keys move
 * selectedCompId around the four buttons and open the chosen screen, while the right function key
 * opens the quit-confirmation screen. Touches become key codes sent to the canvas on press and
 * release, and selectedCompId records which rectangle the press landed in so drags and releases
 * can be matched to it.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.Game;
import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.SoundSettings;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.X;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenMenu implements IScreen
{
    /**
     * COMP_ID_NONE lies past the six real ids and never gets a rectangle, so it also serves as the
     * stop index in pointerPressed; passing it to the constructor leaves all four buttons drawn
     * unhighlighted.
     */
    public static final int COMP_ID_NONE = 6;

    public static final int COMP_ID_PLAY = 0;
    public static final int COMP_ID_INSTRUCTIONS = 1;
    public static final int COMP_ID_SCORE = 2;
    public static final int COMP_ID_ABOUT = 3;
    private static final int COMP_ID_SETTINGS = 4;
    private static final int COMP_ID_QUIT = 5;

    /**
     * One slot per id including COMP_ID_NONE, so rectItems has seven entries although
     * calculatePositions fills only six.
     */
    private static final int TOTAL_COMP_IDS = 7;

    private Rectangle rectDialog;
    private Rectangle rectItems[] = new Rectangle[TOTAL_COMP_IDS];

    /**
     * selectedCompId is the component that keys navigate from and that a pointer press is
     * tracking; selectorCompId is the one painted highlighted. They usually move together, but a
     * touch on settings or quit changes only selectedCompId.
     */
    private int selectedCompId;
    private int selectorCompId;
    /**
     * Set to 1 when a touch turns sound on and 0 when it turns it off; this is the value handed to
     * SoundSettings.save.
     */
    private int sound = 0;

    private MainCanvas mainCanvas;

    public ScreenMenu(MainCanvas mainCanvas, int selectedItem)
    {
        this.mainCanvas = mainCanvas;
        this.selectedCompId = selectedItem;
        this.selectorCompId = selectedItem;

        // When the canvas reports an interruption in progress, any playing sound is stopped as
        // soon as the menu is built.
        if (mainCanvas.interuptionIn)
        {
            MainCanvas.soundManager.Stop();
        }
    }

    @Override
    public void beforeShow()
    {
        // The loads must come before calculatePositions, which reads the sprite and image sizes
        // from resSprs and resImgs.
        Resources.loadImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_SELECTOR, Resources.IMG_MNU_FRAME});
        Resources.loadSprites(new int[]{Resources.SPR_MNU_ITEMS, Resources.SPR_MNU_FK, Resources.SPR_MNU_SLCTR});
        calculatePositions();
    }

    @Override
    public void afterHide()
    {
        Resources.freeImages(new int[]{Resources.IMG_MNU_BG, Resources.IMG_MNU_SELECTOR, Resources.IMG_MNU_FRAME});
        Resources.freeSprites(new int[]{Resources.SPR_MNU_ITEMS, Resources.SPR_MNU_FK, Resources.SPR_MNU_SLCTR});
    }

    @Override
    public void beforeInteruption()
    {
        MainCanvas.soundManager.Stop();
    }

    @Override
    public void afterInteruption()
    {
        // Menu music resumes only when the sound setting is on, matching the stop in
        // beforeInteruption.
        if (MainCanvas.soundManager.IsSoundOn())
        {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    private void calculatePositions()
    {
        int itemWidth = Resources.resSprs[Resources.SPR_MNU_ITEMS].getWidth();
        int itemHeight = Resources.resSprs[Resources.SPR_MNU_ITEMS].getHeight();

        int fkWidth = Resources.resSprs[Resources.SPR_MNU_FK].getWidth();
        int fkHeight = Resources.resSprs[Resources.SPR_MNU_FK].getHeight();

        // The dialog is vertically centred and inset by one function-key width on each side: with
        // WIDTH 240 and fkWidth 40 it starts at x 40 and is 160 wide.
        int position = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight() >> 1);
        rectDialog = new Rectangle(fkWidth, position, MainCanvas.WIDTH - (fkWidth << 1), Resources.resImgs[Resources.IMG_MNU_FRAME].getHeight());

        // Horizontal centring: with WIDTH 240 and itemWidth 120, posX = 120 - 60 = 60.
        int posX = (MainCanvas.WIDTH >> 1) - (itemWidth >> 1);
        // Starting two item heights above the middle centres the four-button stack: with HEIGHT
        // 320 and itemHeight 30, posY = 160 - 60 = 100, and the buttons fill 100 to 220 around
        // 160.
        int posY = (MainCanvas.HEIGHT >> 1) - (itemHeight << 1);

        rectItems[COMP_ID_PLAY] = new Rectangle(posX, posY, itemWidth, itemHeight);
        posY = posY + itemHeight;
        rectItems[COMP_ID_INSTRUCTIONS] = new Rectangle(posX, posY, itemWidth, itemHeight);
        posY = posY + itemHeight;
        rectItems[COMP_ID_SCORE] = new Rectangle(posX, posY, itemWidth, itemHeight);
        posY = posY + itemHeight;
        rectItems[COMP_ID_ABOUT] = new Rectangle(posX, posY, itemWidth, itemHeight);

        // Settings sits in the bottom-left corner and quit in the bottom-right, each the size of
        // one function-key sprite frame.
        rectItems[COMP_ID_SETTINGS] = new Rectangle(0, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
        rectItems[COMP_ID_QUIT] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
    }

    @Override
    public void update(long lastRunLenght)
    {
    }

    @Override
    public void paint(Graphics g)
    {
        // Anchor 20 is TOP|LEFT, so the background covers the screen from its origin.
        g.drawImage(Resources.resImgs[Resources.IMG_MNU_BG], 0, 0, 20);

        paintDialog(g);

        paintFK(g);
    }

    private void paintDialog(Graphics g)
    {
        Image imgDialog;
        imgDialog = Resources.resImgs[Resources.IMG_MNU_FRAME];

        // Anchor 3 is HCENTER|VCENTER, so the frame image is centred on the dialog rectangle's
        // centre.
        g.drawImage(imgDialog, rectDialog.getCenterX(), rectDialog.getCenterY(), 3);

        paintDialogItems(g);
    }

    private void paintDialogItems(Graphics g)
    {
        final int FRAME_ID_NORMAL = 0;
        final int FRAME_ID_SELECTED = 1;

        Sprite sprItems = Resources.resSprs[Resources.SPR_MNU_ITEMS];
        int frameId;

        // each button has a normal frame followed by its selected frame
        frameId = FRAME_ID_NORMAL;
        if (selectorCompId == COMP_ID_PLAY)
        {
            frameId = FRAME_ID_SELECTED;
        }
        // The frame index is 2 * id plus 0 or 1: with score highlighted, 2 * 2 + 1 = 5.
        sprItems.setFrame(2 * COMP_ID_PLAY + frameId);
        sprItems.setPosition(rectItems[COMP_ID_PLAY].x, rectItems[COMP_ID_PLAY].y);
        sprItems.paint(g);

        frameId = FRAME_ID_NORMAL;
        if (selectorCompId == COMP_ID_INSTRUCTIONS)
        {
            frameId = FRAME_ID_SELECTED;
        }
        sprItems.setFrame(2 * COMP_ID_INSTRUCTIONS + frameId);
        sprItems.setPosition(rectItems[COMP_ID_INSTRUCTIONS].x, rectItems[COMP_ID_INSTRUCTIONS].y);
        sprItems.paint(g);

        frameId = FRAME_ID_NORMAL;
        if (selectorCompId == COMP_ID_SCORE)
        {
            frameId = FRAME_ID_SELECTED;
        }
        sprItems.setFrame(2 * COMP_ID_SCORE + frameId);
        sprItems.setPosition(rectItems[COMP_ID_SCORE].x, rectItems[COMP_ID_SCORE].y);
        sprItems.paint(g);

        frameId = FRAME_ID_NORMAL;
        if (selectorCompId == COMP_ID_ABOUT)
        {
            frameId = FRAME_ID_SELECTED;
        }
        sprItems.setFrame(2 * COMP_ID_ABOUT + frameId);
        sprItems.setPosition(rectItems[COMP_ID_ABOUT].x, rectItems[COMP_ID_ABOUT].y);
        sprItems.paint(g);

    }

    private void paintFK(Graphics g)
    {
        Sprite sprFK = Resources.resSprs[Resources.SPR_MNU_FK];

        // The settings button's frame follows the current sound state, so a repaint after toggling
        // shows the new state.
        sprFK.setFrame(MainCanvas.soundManager.IsSoundOn() ? 7 : 8);
        sprFK.setPosition(rectItems[COMP_ID_SETTINGS].x, rectItems[COMP_ID_SETTINGS].y);
        sprFK.paint(g);

        sprFK.setFrame(1);
        sprFK.setPosition(rectItems[COMP_ID_QUIT].x, rectItems[COMP_ID_QUIT].y);
        sprFK.paint(g);
    }

    @Override
    public void keyPressed(int keyCode)
    {
    }

    @Override
    public void keyReleased(int keyCode)
    {
        // The right function key is checked before the selection, so it opens the quit screen
        // whatever is selected; that screen is given COMP_ID_QUIT.
        if (Keys.isFKRightCode(keyCode))
        {
            //Exit
            mainCanvas.changeLastActiveScreen(new ScreenRealyQuit(mainCanvas, COMP_ID_QUIT));
        }
        else
        {
            // Only the four dialog buttons react to keys. When COMP_ID_NONE, settings or quit is
            // selected, a key selects play. Action 1 steps back and action 2 steps forward
            // through play, instructions, score and about, wrapping at both ends; action 5 opens
            // the selected screen.
            switch (selectedCompId)
            {
                case COMP_ID_PLAY:
                    if (Keys.isActionGeneratedByKey(1, keyCode))
                    {
                        selectedCompId = COMP_ID_ABOUT;
                    }
                    else if (Keys.isActionGeneratedByKey(2, keyCode))
                    {
                        selectedCompId = COMP_ID_INSTRUCTIONS;
                    }
                    else if (Keys.isActionGeneratedByKey(5, keyCode))
                    {
                        mainCanvas.changeLastActiveScreen(new ScreenGameMode(mainCanvas, Game.MODE_ENDLESS));
                    }
                    break;
                case COMP_ID_INSTRUCTIONS:
                    if (Keys.isActionGeneratedByKey(1, keyCode))
                    {
                        selectedCompId = COMP_ID_PLAY;
                    }
                    else if (Keys.isActionGeneratedByKey(2, keyCode))
                    {
                        selectedCompId = COMP_ID_SCORE;
                    }
                    else if (Keys.isActionGeneratedByKey(5, keyCode))
                    {
                        mainCanvas.changeLastActiveScreen(new ScreenInstructions(mainCanvas));
                    }
                    break;
                case COMP_ID_ABOUT:
                    if (Keys.isActionGeneratedByKey(1, keyCode))
                    {
                        selectedCompId = COMP_ID_SCORE;
                    }
                    else if (Keys.isActionGeneratedByKey(2, keyCode))
                    {
                        selectedCompId = COMP_ID_PLAY;
                    }
                    else if (Keys.isActionGeneratedByKey(5, keyCode))
                    {
                        mainCanvas.changeLastActiveScreen(new ScreenAbout(mainCanvas));
                    }
                    break;
                case COMP_ID_SCORE:
                    if (Keys.isActionGeneratedByKey(1, keyCode))
                    {
                        selectedCompId = COMP_ID_INSTRUCTIONS;
                    }
                    else if (Keys.isActionGeneratedByKey(2, keyCode))
                    {
                        selectedCompId = COMP_ID_ABOUT;
                    }
                    else if (Keys.isActionGeneratedByKey(5, keyCode))
                    {
                        mainCanvas.changeLastActiveScreen(new ScreenScore(mainCanvas, Game.MODE_ACTION));
                    }
                    break;
                default:
                    selectedCompId = COMP_ID_PLAY;
            }

            // After any key handling the highlight follows the selection, which re-syncs the two
            // ids after a touch on settings or quit.
            selectorCompId = selectedCompId;
        }
        // Every release repaints, including one that has just switched screens.
        mainCanvas.repaint();
    }

    @Override
    public void pointerPressed(int x, int y)
    {
        for (int i = 0; i < rectItems.length; ++i)
        {
            // Slot COMP_ID_NONE is never filled by calculatePositions, so reaching this index
            // means no rectangle held the point; the loop clears the selection and stops before
            // that empty slot is tested.
            if (i == COMP_ID_NONE)
            {
                selectedCompId = COMP_ID_NONE;
                selectorCompId = selectedCompId;
                mainCanvas.repaint();
                break;
            }

            // The first rectangle, in id order, that contains the point decides the action.
            if (rectItems[i].contains(x, y))
            {
                selectedCompId = i;
                switch (selectedCompId)
                {
                    // Quit forwards key code -7 to the canvas as a press and leaves the highlight
                    // unchanged.
                    case COMP_ID_QUIT:
                        mainCanvas.keyPressed(-7);
                        break;
                    // Settings toggles at once on press: it flips the sound state, starts or stops
                    // menu music, saves 0 or 1 and repaints so the button frame changes.
                    case COMP_ID_SETTINGS:
                        if (MainCanvas.soundManager.IsSoundOn())
                        {
                            sound = 0;
                            MainCanvas.soundManager.SetSoundOn(false);
                            MainCanvas.soundManager.Stop();

                        }
                        else
                        {
                            sound = 1;
                            MainCanvas.soundManager.SetSoundOn(true);
                            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                        }
                        SoundSettings.save(sound);
                        mainCanvas.repaint();
                        break;
                    // For the four dialog buttons the touched one is highlighted and key code 12
                    // is forwarded as a press; nothing is opened until the release.
                    default:
                        selectorCompId = i;
                        mainCanvas.keyPressed(12);
                        mainCanvas.repaint();
                }
                break;
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        // Only a press that landed on a component is tracked. When the pointer leaves that
        // rectangle, the matching code is released through Keys directly rather than through the
        // canvas, and pointerReleased later checks Keys.isKeyPressed before forwarding anything.
        if (selectedCompId != COMP_ID_NONE)
        {
            if (rectItems[selectedCompId].contains(x, y) == false)
            {
                switch (selectedCompId)
                {
                    case COMP_ID_SETTINGS:
                        Keys.keyReleased(-6);
                        break;
                    case COMP_ID_QUIT:
                        Keys.keyReleased(-7);
                        break;
                    default:
                        Keys.keyReleased(12);
                }
            }
        }
        else
        {
            // With no tracked press, the selection stays at COMP_ID_NONE and the screen is
            // repainted.
            selectedCompId = COMP_ID_NONE;
            selectorCompId = selectedCompId;
            mainCanvas.repaint();
        }
    }

    @Override
    public void pointerReleased(int x, int y)
    {
        // The release reaches the canvas only when Keys still reports the code for the pressed
        // component as held.
        if (selectedCompId != COMP_ID_NONE)
        {
            switch (selectedCompId)
            {
                case COMP_ID_QUIT:
                    if (Keys.isKeyPressed(-7))
                    {
                        mainCanvas.keyReleased(-7);
                    }
                    break;
                case COMP_ID_SETTINGS:
                    if (Keys.isKeyPressed(-6))
                    {
                        mainCanvas.keyReleased(-6);
                        // The current sound value is saved again after the forwarded release.
                        SoundSettings.save(sound);
                    }
                    break;
                default:
                    if (Keys.isKeyPressed(12))
                    {
                        mainCanvas.keyReleased(12);
                    }
            }
        }
        // Every release clears both ids, so no button stays highlighted after a touch ends.
        selectedCompId = COMP_ID_NONE;
        selectorCompId = selectedCompId;
        mainCanvas.repaint();
    }
}
