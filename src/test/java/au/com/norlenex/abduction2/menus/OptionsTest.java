/*
 * Opens the Options preference screen and checks the defaults: music and sound effects on, map
 * skipping off. It then checks that toggling each checkbox writes its key in the default
 * SharedPreferences, and that calibrate targets CalibrationLauncher. Finally, the stored skipMap
 * changes where GameType's classic button leads.
 */
package au.com.norlenex.abduction2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import au.com.norlenex.abduction2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsAreStoredUnderTheKeysTheGameReads() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(options);

		CheckBoxPreference music = (CheckBoxPreference) options.findPreference("soundPrefMusic");
		CheckBoxPreference sfx = (CheckBoxPreference) options.findPreference("soundPrefSFX");
		CheckBoxPreference skipMap = (CheckBoxPreference) options.findPreference("skipMap");
		assertTrue(music.isChecked());
		assertTrue(sfx.isChecked());
		assertFalse(skipMap.isChecked());

		// setChecked on these preferences writes straight to the default preferences, so the reads
		// below already see the new values.
		music.setChecked(false);
		sfx.setChecked(false);
		skipMap.setChecked(true);
		assertFalse(prefs.getBoolean("soundPrefMusic", true));
		assertFalse(prefs.getBoolean("soundPrefSFX", true));
		assertTrue(prefs.getBoolean("skipMap", false));
		assertEquals("au.com.norlenex.abduction2.CalibrationLauncher",
				options.findPreference("calibrate").getIntent().getComponent().getClassName());

		// Built after the change, so it sees skipMap as true and sends classic to LevelList
		// instead of the map.
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();
		gameType.findViewById(R.id.traditionalgame).performClick();
		assertEquals("au.com.norlenex.abduction2.menus.LevelList",
				shadowOf(gameType).getNextStartedActivity().getComponent().getClassName());
	}
}
