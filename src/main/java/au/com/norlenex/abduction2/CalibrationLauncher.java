package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;

public class CalibrationLauncher extends Activity {

	private PowerManager.WakeLock mWakeLock;

	/* The gameview */
	private CalibrationCore core;

	private SensorManager mSensorManager;

	protected boolean isFullscreenOpaque() {
		return true;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Tell system we are going to handle the volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Get an instance of the WakeLock
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright during calibration; ON_AFTER_RELEASE keeps it on a short while
		// after release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "Fuel");
		// Not counted, so that the one release in onPause lets it go after the acquires here and
		// in onResume.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		// Set up Sensor Manager for accelerometer
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		DbAdaptor db = new DbAdaptor(this);
		db.open();
		// Read and closed right away; the profile's character is passed to the view.
		Profile profile = db.getActiveProfile();
		db.close();

		// Retrieve our preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		/*
		 * Retrieve sound settings to be passed to renderer
		 */
		boolean sfx = prefs.getBoolean("soundPrefSFX", true);
		boolean music = prefs.getBoolean("soundPrefMusic", true);

		int sensitivity = prefs.getInt("sensitivity", 5);
		// Defaults to no offset and a sensitivity of 5 when nothing has been saved.
		float calibration = prefs.getFloat("calibration", 0);

		// Stop the default music for the application
		((SharedMusicApp) getApplicationContext()).stopMusic();

		// Get the display screen height & width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;

		// The view is built at the real screen size, unlike the editor's fixed 320 width.
		core = new CalibrationExtCore(this, width, height);
		((CalibrationExtCore) core).setCharacter(profile.getCharacter());
		((CalibrationExtCore) core).setSensor(mSensorManager);
		((CalibrationExtCore) core).setCalibrationOffset(calibration);
		((CalibrationExtCore) core).setSensitivity(sensitivity);

		core.setSound(sfx, music);

		setContentView(core);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		core.releaseResources();

		// isHeld guards against releasing a lock that onPause already released.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* Do this first */
		core.onResume();


		// Taken again here because onPause releases it.
		if (mWakeLock != null)
			mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* Do this first */
		core.onPause();

		// Released so the screen can sleep while the activity is not visible.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Passes key presses on to the calibration view.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent msg) {
		return core.onKeyDown(keyCode);
	}
}
