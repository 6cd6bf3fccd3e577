package phone;

import android.hardware.Sensor;
import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone the game runs on, set up by Robolectric before every application starts:
 * it has an accelerometer and its card in, and its media player plays every track the game opens,
 * each ten minutes long.
 */
public class PhoneHost implements TestEnvironmentLifecyclePlugin {

	private static final int TRACK_MILLIS = 10 * 60 * 1000;

	@Override
	public void onSetupApplicationState() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every source gets the same ten-minute length, whichever file it names.
				return new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0);
			}
		});
		ShadowSensorManager sensors = Shadow.extract(Shadow.newInstanceOf("android.hardware.SystemSensorManager"));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
