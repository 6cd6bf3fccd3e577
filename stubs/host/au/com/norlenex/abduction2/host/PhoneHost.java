package au.com.norlenex.abduction2.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone the game runs on, set up by Robolectric before every application starts:
 * its media player plays every sound the game opens, as a short clip.
 */
public class PhoneHost implements TestEnvironmentLifecyclePlugin {

	private static final int CLIP_MILLIS = 100;

	@Override
	public void onSetupApplicationState() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0);
			}
		});
	}
}
