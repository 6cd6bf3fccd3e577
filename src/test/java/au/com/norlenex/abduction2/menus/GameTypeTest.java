/*
 * Checks where each GameType menu button leads and which extras it sends. Adventure and classic
 * open the map, unless the skipMap preference is set or the device model name contains a space; in
 * either case they open the level list. Quick opens its own menu with no extras, and kids starts a
 * game straight away for a result. Every extra is read under the package-prefixed keys built from
 * EXTRA.
 */
package au.com.norlenex.abduction2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import au.com.norlenex.abduction2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {

	/**
	 * Prefix placed before every extra key the menu writes, as in EXTRA + "type".
	 */
	private static final String EXTRA = "au.com.norlenex.abduction2.";

	/**
	 * Clicks the button with the given view id and returns the next activity the menu started, as
	 * recorded by the Robolectric shadow.
	 */
	private static Intent click(GameType gameType, int button) {
		gameType.findViewById(button).performClick();
		return shadowOf(gameType).getNextStartedActivity();
	}

	@Test
	public void adventureAndClassicOpenTheMapQuickOpensItsMenuAndKidsStartsAGame() {
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();

		Intent adventure = click(gameType, R.id.adventuregame);
		assertEquals("au.com.norlenex.abduction2.Map", adventure.getComponent().getClassName());
		// The type extra is 0 for adventure and 1 for classic. The -1 default makes a missing
		// extra fail the check instead of matching by chance.
		assertEquals(0, adventure.getIntExtra(EXTRA + "type", -1));
		// The true default means this passes only if confirmedMap is sent explicitly as false.
		assertFalse(adventure.getBooleanExtra(EXTRA + "confirmedMap", true));
		Intent classic = click(gameType, R.id.traditionalgame);
		assertEquals("au.com.norlenex.abduction2.Map", classic.getComponent().getClassName());
		assertEquals(1, classic.getIntExtra(EXTRA + "type", -1));

		Intent quick = click(gameType, R.id.quickgame);
		assertEquals("au.com.norlenex.abduction2.menus.QuickGame", quick.getComponent().getClassName());
		assertNull(quick.getExtras());

		// Kids is read through the for-result queue because it launches the game directly with
		// request code 1.
		gameType.findViewById(R.id.kidsgame).performClick();
		ShadowActivity.IntentForResult kids = shadowOf(gameType).getNextStartedActivityForResult();
		assertEquals(1, kids.requestCode);
		Bundle extras = kids.intent.getExtras();
		assertEquals("au.com.norlenex.abduction2.MainLauncher", kids.intent.getComponent().getClassName());
		// Kids mode sends fixed settings: game type 3, world 22, height 19000, difficulty from 3
		// to 13, and the kids flag.
		assertEquals(3, extras.getInt(EXTRA + "gametype"));
		assertEquals(22, extras.getInt(EXTRA + "world"));
		assertEquals(19000, extras.getInt(EXTRA + "height"));
		assertEquals(3, extras.getInt(EXTRA + "fromdifficulty"));
		assertEquals(13, extras.getInt(EXTRA + "todifficulty"));
		assertTrue(extras.getBoolean(EXTRA + "kids"));
	}

	@Test
	public void skippingTheMapOpensTheLevelList() {
		// commit writes synchronously, so the preference is already stored when the menu is built
		// on the next line.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("skipMap", true).commit();
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();

		Intent adventure = click(gameType, R.id.adventuregame);
		assertEquals("au.com.norlenex.abduction2.menus.LevelList", adventure.getComponent().getClassName());
		// On the level-list path noMap is true, and the type extra still marks adventure as 0.
		assertTrue(adventure.getBooleanExtra(EXTRA + "noMap", false));
		assertEquals(0, adventure.getIntExtra(EXTRA + "type", -1));
	}

	@Test
	public void aSlowPhoneWhoseModelNameHasSpacesOpensTheLevelList() {
		// A model name containing a space is enough on its own to send adventure to the level
		// list, with skipMap left unset.
		ShadowBuild.setModel("HTC Dream");
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();

		Intent adventure = click(gameType, R.id.adventuregame);
		assertEquals("au.com.norlenex.abduction2.menus.LevelList", adventure.getComponent().getClassName());
	}
}
