/*
 * Runs the world map for one game type. It builds a MapCore sized to the display and feeds it the
 * active profile's saved progress and completion percentage. Level results returned to this
 * activity arrive in onActivityResult, where a medal result is saved and the map is updated in
 * place. The activity holds a screen wake lock while resumed and starts or stops the application's
 * shared music, and setMusicContinues lets that music carry through a single pause.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.tools.AbductionUtils;
import au.com.norlenex.abduction2.types.GameProgress;

/**
 * The world map of one game type: MapCore shows the level sets as pins, with the active profile's
 * progress, and starts their levels.
 */
public class Map extends Activity {
	protected boolean isFullscreenOpaque() {
		return true;
	}

	PowerManager.WakeLock mWakeLock;
	MapCore core;
	/**
	 * Set through setMusicContinues: it keeps the shared music playing through the next onPause,
	 * and onResume clears it again.
	 */
	private boolean continueMusic = false;
	private int mType;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Fuel");
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle extras = getIntent().getExtras();
		boolean confirmedMap = false;
		// Without extras, the map opens for type 0 with confirmedMap false.
		if (extras != null) {
			mType = extras.getInt("au.com.norlenex.abduction2.type", 0);
			confirmedMap = extras.getBoolean("au.com.norlenex.abduction2.confirmedMap", false);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean sfx = prefs.getBoolean("soundPrefSFX", true);
		boolean music = prefs.getBoolean("soundPrefMusic", true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int height = dm.heightPixels;
		int width = dm.widthPixels;

		core = new MapCore(this, width, height, mType);
		core.setSound(sfx, music);
		core.setConfirmedMap(confirmedMap);

		DbAdaptor db = new DbAdaptor(this);
		db.open();
		GameProgress[] progress = db.getGameProgress(db.getActiveProfile(), mType);
		db.close();

		// On the first load, each saved result is passed with true, a zero percentage and empty
		// cage counts; the real percentage is set once afterwards.
		for (GameProgress gameProgress : progress) {
			core.updateLevelData(gameProgress, true, 0, new int[2]);
		}
		core.setComplete(AbductionUtils.getPercentageComplete(progress, mType));

		setContentView(core);
	}

	/**
	 * A level's result: one with a medal is saved for the profile and shown on the map with what it
	 * unlocks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request and result codes are not checked, so any returned intent with a nonzero medal
		// counts.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int medal = extras.getInt("medal");
				if (medal != 0) {
					DbAdaptor db = new DbAdaptor(this);
					db.open();
					Profile profile = db.getActiveProfile();

					GameProgress gameProgress = new GameProgress(extras.getInt("world"), extras.getInt("level"), medal,
							extras.getInt("cages"), extras.getFloat("time"));
					// The result is saved first so that the percentage read next includes it; the
					// cages returned by the save are passed to the map along with it.
					int[] cages = db.submitGameProgress(profile, gameProgress);
					float percentage = AbductionUtils.getPercentageComplete(db.getGameProgress(profile, mType), mType);
					db.close();

					core.updateLevelData(gameProgress, false, percentage, cages);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return core.onKeyDown(keyCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
		// Music stops on every pause unless setMusicContinues(true) was called since the last
		// resume.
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
		// Resetting the flag here means each setMusicContinues call covers only one pause.
		continueMusic = false;
	}

	public void setMusicContinues(boolean continueMusic) {
		this.continueMusic = continueMusic;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		core.releaseResources();
		mWakeLock.release();
	}
}
