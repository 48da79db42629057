/*
 * Plays one MIDI resource at a time through an MMAPI player built from the jar. Any earlier player
 * is stopped and closed before the next one starts. The soundOn flag is only stored and returned
 * here.
 */
package sk.minotra.jewelexplosion;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music through MMAPI. Without an audio device the game goes on silent.
 */
public class Sounds {

	public static final int MUSIC_MENU = 0;

	public static final int MUSIC_GAME = 1;

	public static final int MUSIC_WIN = 2;

	public static final int MUSIC_OVER = 3;

	private static final String[] FILES = { "/snd/menu.mid", "/snd/game.mid", "/snd/win.mid", "/snd/over.mid" };

	private boolean soundOn = true;

	private Player player;

	public void SetSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public boolean IsSoundOn() {
		return soundOn;
	}

	/**
	 * loops -1 plays for ever, 1 once.
	 */
	public void Play(int sound, int loops) {
		// Stopping first means at most one player is ever alive.
		Stop();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(FILES[sound]), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Throwable e) {
			System.out.println("ERROR: " + FILES[sound] + " " + e);
			// After a failure player stays null, so a later Stop does nothing.
			player = null;
		}
	}

	public void Stop() {
		if (player != null) {
			try {
				player.stop();
				// close releases the player's resources. Errors here are ignored, and the
				// reference is dropped either way.
				player.close();
			} catch (Throwable e) {
			}
			player = null;
		}
	}
}
