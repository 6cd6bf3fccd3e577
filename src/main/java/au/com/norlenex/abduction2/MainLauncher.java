/*
 * Starts one level screen from the launching intent's extras, then passes the activity's
 * lifecycle, menu, dialog and key events on to it. onCreate reads the sound, tilt sensitivity and
 * calibration preferences, along with the active profile and its high scores. It then builds
 * either an EditorCore holding a saved level or a configured TraditionalCore, and makes that core
 * the content view. The screen wake lock is held while the activity is resumed, and the editor's
 * bonus dialog hands the chosen power-up back to the core.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.HighScore;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.filesystem.FileAdaptor;

/**
 * Plays a level: an adventure level (type 0) from its world and level, or one generated from the
 * parameters its menu passes (classic 1, quick 2, kids 3, cow pie 4). TraditionalCore sets the
 * result and finishes. Or edits a level saved on the device's storage, in EditorCore.
 */
public class MainLauncher extends Activity {

	/**
	 * Prefix of every intent extra key read here, for example EXTRA + "world".
	 */
	private static final String EXTRA = "au.com.norlenex.abduction2.";
	private static final int MENU_RESUME = 0;
	private static final int MENU_QUIT = 1;
	private static final int MENU_SAVE = 2;
	private static final int MENU_SNAP_TO_GRID = 3;
	private static final int MENU_GRID_SIZE = 4;
	/**
	 * The game menu uses the first two ids and the editor menu the other four;
	 * onOptionsItemSelected maps each id to one core call.
	 */
	private static final int MENU_MODE = 5;

	private boolean editor;
	/**
	 * The power-up last passed to showBonusDialog, which onCreateDialog preselects in the spinner.
	 */
	private int mBonusSubType;

	private PowerManager.WakeLock mWakeLock;

	private AbductionCore core;

	private SensorManager mSensorManager;

	protected boolean isFullscreenOpaque() {
		return true;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Fuel");
		// The lock is not reference counted, so this acquire and the one in each onResume don't
		// stack, and a single release frees it.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Defaults apply when the settings were never stored: both sounds on, sensitivity 5 and no
		// calibration offset.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean sfx = prefs.getBoolean("soundPrefSFX", true);
		boolean music = prefs.getBoolean("soundPrefMusic", true);
		int sensitivity = prefs.getInt("sensitivity", 5);
		float calibration = prefs.getFloat("calibration", 0);

		// Stop the default music for the application
		((SharedMusicApp) getApplicationContext()).stopMusic();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;

		Bundle extras = getIntent().getExtras();

		DbAdaptor db = new DbAdaptor(this);
		db.open();
		Profile profile = db.getActiveProfile();
		HighScore[] topScores = db.fetchHighScores(1);
		db.close();

		editor = extras.getBoolean(EXTRA + "editor", false);
		if (editor) {
			core = new EditorCore(this, width, height);
			core.setLevel(FileAdaptor.loadLevelFromFile(extras.getInt(EXTRA + "levelid")));
		} else {
			int world = extras.getInt(EXTRA + "world");
			int level = extras.getInt(EXTRA + "level");
			// With no gametype extra, a fromdifficulty extra marks a generated classic level (1);
			// otherwise the level is an adventure one (0).
			int type = extras.getInt(EXTRA + "gametype", extras.containsKey(EXTRA + "fromdifficulty") ? 1 : 0);

			TraditionalCore game = new TraditionalCore(this, width, height, extras.getBoolean(EXTRA + "threeD", false));
			game.setLevelDetails(world, level);
			game.setCharacter(profile.getCharacter());
			game.setAccessory(profile.getAccessory());
			game.setSensor(mSensorManager);
			game.setVibrator((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
			game.setSensitivity(sensitivity);
			game.setCalibrationOffset(calibration);
			game.setShowProgress(true);
			// Only the quick game (type 2) shows the high scores the climb passes.
			if (type == 2) {
				game.setTopScores(topScores, profile.getName());
			}
			// Adventure levels are read from the world's asset file. Every other type is generated
			// from the menu's extras, with speed defaulting to 40 when absent.
			if (type == 0) {
				game.setAdventureLevel(world, level);
			} else {
				game.setLevel(LevelGenerator.generate(type, world, extras.getInt(EXTRA + "weather"),
						extras.getInt(EXTRA + "speed", 40), extras.getInt(EXTRA + "fromdifficulty"),
						extras.getInt(EXTRA + "todifficulty"), extras.getInt(EXTRA + "height"),
						extras.getInt(EXTRA + "bombFrequency"), extras.getInt(EXTRA + "bonusFrequency"),
						extras.getFloat(EXTRA + "trampolineFrequency"), extras.getFloat(EXTRA + "breakableFrequency"),
						extras.getFloat(EXTRA + "fanFrequency"), extras.getFloat(EXTRA + "movingFrequency")), type);
			}
			core = game;
		}

		// This is set before the core becomes the content view, because its init loads sounds only
		// when effects are enabled.
		core.setSound(sfx, music);

		setContentView(core);
	}

	/**
	 * The game's menu resumes it after the menu key paused it; the editor's saves the level and
	 * changes how it edits.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (editor) {
			menu.add(0, MENU_SAVE, 0, "Save");
			menu.add(0, MENU_SNAP_TO_GRID, 0, "Snap To Grid");
			menu.add(0, MENU_GRID_SIZE, 0, "Grid Size");
			menu.add(0, MENU_MODE, 0, "Mode");
		} else {
			menu.add(0, MENU_RESUME, 0, "Resume");
			menu.add(0, MENU_QUIT, 0, "Quit");
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_RESUME:
			core.unPause();
			return true;
		case MENU_QUIT:
			finish();
			return true;
		case MENU_SAVE:
			core.saveLevel();
			return true;
		case MENU_SNAP_TO_GRID:
			core.toggleSnapTo();
			return true;
		case MENU_GRID_SIZE:
			core.toggleGridSize();
			return true;
		case MENU_MODE:
			core.toggleMode();
			return true;
		}
		return false;
	}

	/**
	 * The editor's dialog for the selected bonus: its power-up, handed back to the core.
	 */
	public void showBonusDialog(int id, int subType) {
		mBonusSubType = subType;
		// Removing the cached dialog makes onCreateDialog run again, so the spinner shows this
		// bonus's power-up and not the one from the previous call.
		removeDialog(id);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id builds the same bonus dialog.
		View bonusView = LayoutInflater.from(this).inflate(R.layout.bonusproperties, null);
		final Spinner types = (Spinner) bonusView.findViewById(R.id.typespinner);
		ArrayAdapter<CharSequence> adaptor = ArrayAdapter.createFromResource(this, R.array.bonuses,
				android.R.layout.simple_spinner_item);
		adaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		types.setAdapter(adaptor);
		types.setSelection(mBonusSubType);

		return new AlertDialog.Builder(this).setTitle("Bonus").setView(bonusView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The spinner's selected position is what the core receives; Cancel sends
						// nothing.
						core.responseFromDialog(types.getSelectedItemPosition());
					}
				}).setNegativeButton("Cancel", null).create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		core.releaseResources();

		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		core.onResume();

		if (mWakeLock != null)
			mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		core.onPause();

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Key events go only to the core, and its return value decides whether the event counts as
		// handled.
		return core.onKeyDown(keyCode);
	}
}
