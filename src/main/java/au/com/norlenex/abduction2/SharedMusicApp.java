package au.com.norlenex.abduction2;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * Plays the menu theme for all menu screens, so the music carries on while the player moves
 * between them.
 */
public class SharedMusicApp extends Application {

	private MediaPlayer music;

	/**
	 * Starts the menu theme looping; while it plays, another call changes nothing.
	 */
	public void startMusic() {
		if (music == null) {
			music = MediaPlayer.create(this, R.raw.abd_musmain);
			music.setLooping(true);
			music.start();
		}
	}

	/**
	 * Stops and releases the player; setting it back to null lets the next startMusic create a
	 * fresh one.
	 */
	public void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}
}
