/*
 * Runs the start-up sequence: a logo image, then a splash image. Each is shown for MODE_TIME units
 * of the elapsed time passed to update, or until skipped with action 5. Afterwards it applies the
 * saved sound setting, starts the menu music and switches to ScreenMenu. The mode field selects
 * what update, paint, keyReleased and the pointer handlers do, and nextMode advances it while
 * swapping which image is loaded.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Settings;
import sk.minotra.jewelexplosion.SoundSettings;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.util.Keys;

public class ScreenSplash implements IScreen
{
	private static final int MODE_ENABLE_MUSIC_QUESTION = 0;
	private static final int MODE_COMPANY_LOGO = 1;
	private static final int MODE_SPLASH = 2;

	private static final int MODE_TIME = 3000;

	private MainCanvas mainCanvas;
	private int mode;
	private long modeDelay;
	/**
	 * Copy of modeDelay taken when an interruption begins. afterInteruption restores it,
	 * discarding any countdown that ran meanwhile.
	 */
	long pausedModeDelay = 0;

	public ScreenSplash(MainCanvas mainCanvas)
	{
		this.mainCanvas = mainCanvas;
		SoundSettings.load();
	}

	public void beforeShow()
	{
		Resources.loadImage(Resources.IMG_INLOGIC_LOGO);
		modeDelay = MODE_TIME;
		mode = MODE_COMPANY_LOGO;
		// A stored setting of 1 turns sound on; any other value turns it off.
		if(SoundSettings.load()==1)
		{
			MainCanvas.soundManager.SetSoundOn(true);
		}
		else
			MainCanvas.soundManager.SetSoundOn(false);
		Resources.loadText(Resources.TEXT_MAIN);
	}


	public void afterHide()
	{
	}
     public void beforeInteruption()
    {
    	pausedModeDelay=modeDelay;
    	Keys.resetAllPressedKeysAndActions();
    }
    
    public void afterInteruption()
    {
    	modeDelay=pausedModeDelay;
    	Keys.resetAllPressedKeysAndActions();
    }

	public void update(long lastRunLenght)
	{
		switch (mode)
		{
			case MODE_COMPANY_LOGO:
			case MODE_SPLASH:
			{
				// The delay counts down by each frame's elapsed time, and the call after it
				// reaches zero or below advances the mode. For example, 3000 in steps of 50
				// advances on the 61st call.
				if(modeDelay > 0)
				{
					modeDelay -= lastRunLenght;
				}
				else
				{
					nextMode();
				}
			}
        }
	}

	private void nextMode()
	{
		// Each step frees the finished mode's image before loading the next one, so only one of
		// the two images is held at a time.
		switch (mode)
		{
			case MODE_ENABLE_MUSIC_QUESTION:
				//change mode
				Resources.loadImage(Resources.IMG_INLOGIC_LOGO);
				modeDelay = MODE_TIME;
				mode = MODE_COMPANY_LOGO;
				mainCanvas.repaint();
				mainCanvas.serviceRepaints();
				break;
			case MODE_COMPANY_LOGO:
				Resources.freeImage(Resources.IMG_INLOGIC_LOGO);
				Resources.loadImage(Resources.IMG_SPLASH);
				
				modeDelay = MODE_TIME;
				mode = MODE_SPLASH;
				mainCanvas.repaint();
				mainCanvas.serviceRepaints();
				break;
			case MODE_SPLASH:
				Resources.freeImage(Resources.IMG_SPLASH);
				if(SoundSettings.load()==1)
				{
					MainCanvas.soundManager.SetSoundOn(true);
				}
				else
					MainCanvas.soundManager.SetSoundOn(false);
				// If an interruption is in progress, the music is stopped instead of started.
				if (mainCanvas.interuptionIn)
					MainCanvas.soundManager.Stop();
				else
				{
					if(MainCanvas.soundManager.IsSoundOn())
						MainCanvas.soundManager.Play(Sounds.MUSIC_MENU,-1);
				}
			
				// show the menu screen
				mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas,ScreenMenu.COMP_ID_NONE));
				
				mainCanvas.repaint();
				mainCanvas.serviceRepaints();
				break;
			
		}
	}

	public void paint(Graphics g)
	{
		switch (mode)
		{
			case MODE_ENABLE_MUSIC_QUESTION:
				g.setColor(0xFFFFFF);
				g.setFont(Font.getDefaultFont());
				// Anchor 17 (TOP|HCENTER) centres the prompt horizontally. Anchors 36
				// (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put yes and no in the bottom corners.
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ENABLE_MUSIC),MainCanvas.WIDTH / 2,MainCanvas.HEIGHT / 2,17);
				
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_YES),0,MainCanvas.HEIGHT,36);
				g.drawString(Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_NO),MainCanvas.WIDTH,MainCanvas.HEIGHT,40);
				break;
			case MODE_COMPANY_LOGO:
				g.drawImage(Resources.resImgs[Resources.IMG_INLOGIC_LOGO],MainCanvas.WIDTH / 2,MainCanvas.HEIGHT / 2,3);
				break;
			case MODE_SPLASH:
				g.drawImage(Resources.resImgs[Resources.IMG_SPLASH],0,0,20);
				break;
		}
	}

	public void keyPressed(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
		switch (mode)
		{
			case MODE_ENABLE_MUSIC_QUESTION:
				// The left soft key answers yes and the right answers no. Both record the choice
				// in Settings and the sound manager before moving on.
				if(Keys.isFKLeftCode(keyCode))
				{
					Settings.musicOn = true;
					MainCanvas.soundManager.SetSoundOn(true);
					nextMode();
				}
				else if(Keys.isFKRightCode(keyCode))
				{
					Settings.musicOn = false;
					MainCanvas.soundManager.SetSoundOn(false);
					nextMode();
				}
				break;
			case MODE_COMPANY_LOGO:
				if(Keys.isActionGeneratedByKey(5,keyCode))
					nextMode();
				break;
			case MODE_SPLASH:
				if(Keys.isActionGeneratedByKey(5,keyCode))
					nextMode();
				break;
		}
	}

	public void pointerPressed(int x, int y)
	{
		switch (mode)
		{
			case MODE_ENABLE_MUSIC_QUESTION:
				// A tap left of the middle maps to code -6 and one right of it to -7. Only a tap
				// exactly on WIDTH/2 sends 11.
				if(x < MainCanvas.WIDTH/2)	// left side
				{
					mainCanvas.keyPressed(-6);
				}
				else if(x > MainCanvas.WIDTH/2) // right side
				{
					mainCanvas.keyPressed(-7);
				}
				else// fire
					mainCanvas.keyPressed(11);
				break;
			case MODE_COMPANY_LOGO:
				mainCanvas.keyPressed(12);
				break;
			case MODE_SPLASH:
				mainCanvas.keyPressed(12);
				break;
			default:
				mainCanvas.keyPressed(11);
		}
	}

	public void pointerDragged(int x, int y)
	{
	}

	public void pointerReleased(int x, int y)
	{
		switch (mode)
		{
			case MODE_ENABLE_MUSIC_QUESTION:
				if(x < MainCanvas.WIDTH/2)	// left side
				{
					mainCanvas.keyReleased(-6);
				}
				else if(x > MainCanvas.WIDTH/2) // right side
				{
					mainCanvas.keyReleased(-7);
				}
				else// fire
					mainCanvas.keyReleased(11);
				break;

			case MODE_COMPANY_LOGO:
				// Sends 12 if that code is pressed and 11 otherwise, matching the 12 that
				// pointerPressed sends in the logo and splash modes.
				if(Keys.isKeyPressed(12))
					mainCanvas.keyReleased(12);
				else
					mainCanvas.keyReleased(11);
				// falls through to the splash release handling
			case MODE_SPLASH:
				if(Keys.isKeyPressed(12))
					mainCanvas.keyReleased(12);
			
				else
					mainCanvas.keyReleased(11);
				
				break;
			default:
				mainCanvas.keyReleased(11);
		}
	}
}
