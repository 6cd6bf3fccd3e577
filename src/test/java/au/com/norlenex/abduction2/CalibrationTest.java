/*
 * Reaches the calibration screen as a user would: main menu, then Options, then the intent of the
 * "calibrate" preference. It then sends accelerometer readings and touches to that screen. It
 * checks how the cow moves, that music and the wake lock survive pause and resume, and which
 * preferences back saves. Game state is read by reflection from the launcher's "core" field.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.menus.MainMenu;
import au.com.norlenex.abduction2.menus.Options;
import au.com.norlenex.abduction2.objects.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

	@Rule
	public GameClock clock = new GameClock();

	/**
	 * Sends one accelerometer reading to the registered listeners, with the given x, a y of 0 and
	 * a z of 9.8, the gravity of a phone lying flat.
	 */
	static void tilt(Activity screen, float x) {
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 9.8f })
				.build());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void tiltMovesTheCowAndBackSavesTheCalibrationAndSensitivity() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.options).performClick();
		Options options = Robolectric.buildActivity(Options.class, shadowOf(menu).getNextStartedActivity()).setup()
				.get();
		Intent calibrate = options.findPreference("calibrate").getIntent();
		ActivityController<CalibrationLauncher> screen = Robolectric.buildActivity(CalibrationLauncher.class, calibrate);
		CalibrationLauncher calibration = clock.launch(screen);
		Object core = ReflectionHelpers.getField(calibration, "core");
		Player cow = ReflectionHelpers.getField(core, "player1");

		// With a tilt of 4 held for half a second, ddX must be near 4 in size. The cow must move
		// more than 15 times ddX, which is more than 60 units for a ddX of 4.
		float start = cow.getX();
		tilt(calibration, 4);
		clock.run(0.5f);
		float tilt = cow.getDdX();
		assertEquals(4, Math.abs(tilt), 0.5);
		assertTrue((cow.getX() - start) / tilt > 15);

		// The tap at 160, 330 takes the current tilt as level, so the same reading of 4 then gives
		// a ddX near 0.
		GameClock.tap(calibration, 160, 330);
		tilt(calibration, 4);
		assertEquals(0, cow.getDdX(), 0.5);

		// A sideways drag along y 170 from x 100 to 250; the final check expects it to have set
		// the sensitivity to 9, up from the default of 5.
		GameClock.touch(calibration, MotionEvent.ACTION_DOWN, 100, 170);
		GameClock.touch(calibration, MotionEvent.ACTION_MOVE, 250, 170);
		GameClock.touch(calibration, MotionEvent.ACTION_UP, 250, 170);

		// A phone's player goes wrong when called in a state that does not allow the call.
		MediaPlayer music = ReflectionHelpers.getField(core, "musicPlayer");
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The lock is taken once, before the cycles, so the same lock object is checked after each
		// pause.
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		// Two cycles, so the second resume starts from a player that has already been paused and
		// restarted once.
		for (int i = 0; i < 2; i++) {
			screen.pause();
			assertFalse(bright.isHeld());
			screen.resume();
			assertTrue(music.isPlaying());
		}
		calibration.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(calibration.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(calibration);
		assertEquals(9, prefs.getInt("sensitivity", 5));
		// The saved calibration is the opposite of the ddX measured before calibrating: for a ddX
		// of 4 it is about -4.
		assertEquals(-tilt, prefs.getFloat("calibration", 0), 0.5);
	}
}
