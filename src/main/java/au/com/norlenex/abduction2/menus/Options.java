package au.com.norlenex.abduction2.menus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import au.com.norlenex.abduction2.R;

/**
 * Sound, map and tilt settings, stored in the default preferences the game screens read.
 */
public class Options extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menus read the music setting again on each resume, so a change made here applies on
		// returning.
		addPreferencesFromResource(R.xml.preferences);
	}
}
