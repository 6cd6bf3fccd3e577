/*
 * Runs the shop screen. On creation it holds a screen-bright wake lock, reads the sound
 * preferences and the active profile's unlockables from the database, and passes them with the
 * display size to a ShopCore view, which becomes the content and receives every key press. The
 * shared menu theme in SharedMusicApp keeps playing through onPause only if continueMusic was set
 * before the pause. onResume restarts the theme when the music preference is on and clears the
 * flag, so each move to another screen must set it again.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.types.Unlockable;

/**
 * The shop screen: ShopCore sells the active profile's unlockables for the medals it has earned.
 */
public class Shop extends Activity {
	protected boolean isFullscreenOpaque() {
		return true;
	}

	PowerManager.WakeLock mWakeLock;
	ShopCore core;
	private boolean continueMusic = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE resets the user activity timer on release, so the screen stays lit for
		// a while after onPause lets go.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Fuel");
		// Without reference counting, acquiring in both onCreate and onResume holds the lock only
		// once, and the single release in onPause drops it.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean sfx = prefs.getBoolean("soundPrefSFX", true);
		boolean music = prefs.getBoolean("soundPrefMusic", true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int height = dm.heightPixels;
		int width = dm.widthPixels;

		DbAdaptor db = new DbAdaptor(this);
		db.open();
		Profile p = db.getActiveProfile();
		// The list is read into an array before db.close(), so ShopCore gets plain objects and no
		// database handle.
		Unlockable[] unlockables = db.getUnlockablesList(p).toArray(new Unlockable[0]);
		db.close();

		core = new ShopCore(this, width, height, unlockables);
		setContentView(core);
		core.setSound(sfx, music);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, goes to the core, and its return value decides whether the
		// event counts as handled.
		return core.onKeyDown(keyCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
		if (!continueMusic) {
			((SharedMusicApp) this.getApplicationContext()).stopMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean music = prefs.getBoolean("soundPrefMusic", true);
		if (music) {
			((SharedMusicApp) this.getApplicationContext()).startMusic();
		}
		// Clearing the flag here means a later pause stops the theme unless
		// setMusicContinues(true) is called again first.
		continueMusic = false;
	}

	/**
	 * Setting this to true just before leaving for another menu screen makes onPause leave the
	 * theme playing.
	 */
	public void setMusicContinues(boolean continueMusic) {
		this.continueMusic = continueMusic;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The core's resources are freed only here, not in onPause, so they survive while the
		// screen sits in the background.
		core.releaseResources();
		mWakeLock.release();
	}
}
