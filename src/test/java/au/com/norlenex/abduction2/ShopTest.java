/*
 * Tests the shop, opened from the main menu's shop button, where medals stored in game progress
 * act as cash. The shop's funds are read from the totalCash field of its game view by reflection,
 * and purchases are read from the database. A MediaPlayer create listener records the player made
 * during the test, so the music can be checked after leaving.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.menus.MainMenu;
import au.com.norlenex.abduction2.types.GameProgress;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Rule
	public GameClock clock = new GameClock();

	private MediaPlayer music;

	private List<Integer> purchased(MainMenu menu) {
		DbAdaptor db = new DbAdaptor(menu).open();
		List<Integer> purchased = db.getPurchasedUnlockablesList(db.getActiveProfile());
		db.close();
		return purchased;
	}

	@Test
	public void medalsBuyWhatTheyCanAffordAndBackKeepsTheMusicOn() {
		// Registered before MainMenu is built, so players created from then on are seen; music
		// holds the last one created.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				music = player;
			}
		});
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		DbAdaptor db = new DbAdaptor(menu).open();
		Profile p = db.getActiveProfile();
		// Two results with medals 2 and 3.
		db.submitGameProgress(p, new GameProgress(0, 0, 2, 0, 20));
		db.submitGameProgress(p, new GameProgress(31, 0, 3, 0, 20));
		db.close();

		menu.findViewById(R.id.shop).performClick();
		ActivityController<Shop> controller = Robolectric.buildActivity(Shop.class,
				shadowOf(menu).getNextStartedActivity());
		Shop shop = clock.launch(controller);
		Object core = GameClock.gameView(shop);
		assertEquals(5, clock.dismissTooltips(shop));
		// The two stored medals add up to the cash: 2 + 3 = 5.
		assertEquals(5, (int) ReflectionHelpers.<Integer>getField(core, "totalCash"));

		GameClock.tap(shop, 200, 310);
		// 1000 is already bought for a new profile; item 1 joins it and costs 2, leaving 3.
		assertEquals(Arrays.asList(1000, 1), purchased(menu));
		assertEquals(3, (int) ReflectionHelpers.<Integer>getField(core, "totalCash"));

		// After these two taps, the buy tap adds nothing and spends nothing.
		GameClock.tap(shop, 300, 90);
		GameClock.tap(shop, 300, 90);
		GameClock.tap(shop, 200, 310);
		assertEquals(Arrays.asList(1000, 1), purchased(menu));
		assertEquals(3, (int) ReflectionHelpers.<Integer>getField(core, "totalCash"));

		GameClock.tap(shop, 300, 345);
		// Tapping at 300, 345 records this achievement id.
		assertTrue(GameClock.achieved("662122"));

		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
		// Pausing the shop after back leaves the music playing.
		controller.pause();
		assertTrue(music.isPlaying());
	}
}
