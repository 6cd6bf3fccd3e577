/*
 * Drives the customize screen from the main menu through GameClock. A test seeds the active
 * profile in the database, launches the screen, taps and holds on its game view, then presses back
 * and reads the profile again to check what was written. The second visit in the first test starts
 * from those saved values, so the two halves of that test must run in order. The second test
 * checks that the screen's wake lock follows pause and resume.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.menus.MainMenu;
import au.com.norlenex.abduction2.objects.Accessory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccesorizeTest {

	@Rule
	public GameClock clock = new GameClock();

	private MainMenu menu;

	/**
	 * The menu field must already hold a set-up MainMenu. The customize button starts an intent,
	 * and the screen is built from that intent but not started, so a test can launch it, pause it
	 * and resume it.
	 */
	private ActivityController<Accesorize> customizeScreen() {
		menu.findViewById(R.id.customize).performClick();
		return Robolectric.buildActivity(Accesorize.class, shadowOf(menu).getNextStartedActivity());
	}

	private Accesorize customize() {
		// GameClock's launch sets the screen up and waits for its game loop to start, then runs
		// two frames before returning.
		return clock.launch(customizeScreen());
	}

	/**
	 * Unlike a tap, whose release follows at once, the press here lasts one second of game time
	 * before it is lifted at the same point.
	 */
	private void hold(Accesorize screen, float x, float y) {
		GameClock.touch(screen, MotionEvent.ACTION_DOWN, x, y);
		clock.run(1);
		GameClock.touch(screen, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Opens a new connection for each call and closes it before returning, so every check sees
	 * what the screen has written so far.
	 */
	private Profile profile() {
		DbAdaptor db = new DbAdaptor(menu).open();
		Profile profile = db.getActiveProfile();
		db.close();
		return profile;
	}

	@Test
	public void characterAndAccessoryAreChosenPlacedAndSavedOnBack() {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		DbAdaptor db = new DbAdaptor(menu).open();
		Profile p = db.getActiveProfile();
		// 1007 lies in the character range that Unlockable's comment gives, and the screen is
		// later expected to save character 7. It is submitted before it is bought.
		db.purchaseUnlockable(p, 1);
		db.purchaseUnlockable(p, 2);
		db.submitUnlockable(p, 1007);
		db.purchaseUnlockable(p, 1007);
		db.close();

		Accesorize customize = customize();
		Object core = GameClock.gameView(customize);
		// Three tooltips are expected on the first visit, and none on the second.
		assertEquals(3, clock.dismissTooltips(customize));
		GameClock.tap(customize, 290, 400);
		GameClock.tap(customize, 290, 30);
		// Checked straight after the taps, before any frame runs, so the unlock must happen during
		// touch handling.
		assertTrue(GameClock.achieved("661362"));
		clock.run(1);
		// Both indices are read by reflection from the game view after a second of frames.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(core, "charNum"));
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(core, "accNum"));
		// The checks below expect these two holds to leave the accessory at scale 0.8 and an x
		// offset near 10.
		hold(customize, 300, 310);
		hold(customize, 260, 230);
		customize.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(customize.isFinishing());

		Accessory saved = profile().getAccessory();
		assertEquals(7, profile().getCharacter());
		assertEquals(1, saved.getType());
		assertEquals(0.8f, saved.getScale(), 0.01);
		assertEquals(10, saved.getxOffset(), 0.5);

		// A second visit from the same menu picks up the saved accessory: accNum is 1 again
		// without a tap. One tap at the top then moves the type to 2 while the scale stays at 0.8.
		Accesorize again = customize();
		Object core2 = GameClock.gameView(again);
		// The 0.2 seconds of frames give any tooltip time to appear before they are counted.
		clock.run(0.2f);
		assertEquals(0, clock.dismissTooltips(again));
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(core2, "accNum"));
		GameClock.tap(again, 290, 30);
		clock.run(1);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, profile().getAccessory().getType());
		assertEquals(0.8f, profile().getAccessory().getScale(), 0.01);
	}

	@Test
	public void theScreenIsKeptBrightOnlyWhileShown() {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ActivityController<Accesorize> screen = customizeScreen();
		clock.launch(screen);
		// getLatestWakeLock returns the lock created last, so this checks the lock the customize
		// screen made.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
