/*
 * Checks what MainMenu does on first start, which screen each button and the options menu opens,
 * and how long the menu music lasts across the app's screens. A create listener on
 * ShadowMediaPlayer keeps the most recently created player, so a test can tell whether the menu
 * made a new player or kept the old one.
 */
package au.com.norlenex.abduction2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MenuItem;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private MediaPlayer music;

	@Before
	public void listenForMusic() {
		// Registered before each test, so the player created during activity setup is captured in
		// music.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				music = player;
			}
		});
	}

	private static String opened(MainMenu menu) {
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartCreatesTheProfileAndEachButtonOpensItsScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// A second start must not add a profile: the database still holds exactly one, and it is
		// active.
		Robolectric.buildActivity(MainMenu.class).setup();
		DbAdaptor db = new DbAdaptor(menu).open();
		Profile[] profiles = db.getProfiles();
		db.close();
		assertEquals(1, profiles.length);
		assertTrue(profiles[0].isActive());

		menu.findViewById(R.id.newgame).performClick();
		assertEquals("au.com.norlenex.abduction2.menus.GameType", opened(menu));
		menu.findViewById(R.id.shop).performClick();
		assertEquals("au.com.norlenex.abduction2.Shop", opened(menu));
		menu.findViewById(R.id.customize).performClick();
		assertEquals("au.com.norlenex.abduction2.Accesorize", opened(menu));
		menu.findViewById(R.id.options).performClick();
		assertEquals("au.com.norlenex.abduction2.menus.Options", opened(menu));

		// The first item of the options menu is Level Editor, and selecting it opens
		// LevelEditSelection.
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		MenuItem editor = options.getItem(0);
		assertEquals("Level Editor", editor.getTitle());
		menu.onOptionsItemSelected(editor);
		assertEquals("au.com.norlenex.abduction2.menus.LevelEditSelection", opened(menu));
	}

	@Test
	public void menuMusicPlaysBetweenTheAppsScreensAndStopsWhenTheAppIsLeft() {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		assertNotNull(music);
		MediaPlayer theme = music;
		assertTrue(theme.isPlaying());

		// A button is clicked before the pause, and the theme then keeps playing through pause and
		// stop.
		controller.get().findViewById(R.id.newgame).performClick();
		controller.pause().stop();
		assertTrue(theme.isPlaying());
		controller.restart().start().resume();
		// Coming back reuses the same player; the listener saw no new one created.
		assertSame(theme, music);
		assertTrue(theme.isPlaying());

		// A pause with no button pressed leaves the player in the END state rather than playing.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());
	}
}
