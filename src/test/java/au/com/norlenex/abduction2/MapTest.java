/*
 * Robolectric tests of the adventure map, reached the way a player reaches it, from the adventure
 * button on the GameType screen. fromTheGameTypeMenu stores any given results under the active
 * profile and keeps the intent that button starts. launch builds Map from that intent under the
 * GameClock rule, so fromTheGameTypeMenu has to run first in each test. The tests steer the map by
 * screen taps and drags. They check its state through private fields of its game view read by
 * reflection, and through the activities it starts and the database rows it writes.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.menus.GameType;
import au.com.norlenex.abduction2.menus.MainMenu;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.LevelSet;
import au.com.norlenex.abduction2.types.Unlockable;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Prefix of the keys on intents the map starts; the result intent handed back to the map uses
	 * bare keys instead.
	 */
	private static final String EXTRA = "au.com.norlenex.abduction2.";

	@Rule
	public GameClock clock = new GameClock();

	private MainMenu menu;
	private Intent openMap;

	/**
	 * Results are written before GameType is built and the map launched, so the map finds them in
	 * the database when it starts.
	 */
	private void fromTheGameTypeMenu(GameProgress... stored) {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		DbAdaptor db = new DbAdaptor(menu).open();
		for (GameProgress result : stored)
			db.submitGameProgress(db.getActiveProfile(), result);
		db.close();
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();
		gameType.findViewById(R.id.adventuregame).performClick();
		// The intent the adventure button started, rebuilt into a fresh Map by launch each time.
		openMap = shadowOf(gameType).getNextStartedActivity();
	}

	private Map launch() {
		return clock.launch(Robolectric.buildActivity(Map.class, openMap));
	}

	/**
	 * Drags the map to its right edge and taps the China pin, at 842, 546 on the map.
	 */
	static void tapChina(Map map) {
		// Down at x 300, a move to x -100, then up: a 400-pixel drag to the left, done before the
		// pin tap.
		GameClock.touch(map, MotionEvent.ACTION_DOWN, 300, 200);
		GameClock.touch(map, MotionEvent.ACTION_MOVE, -100, 200);
		GameClock.touch(map, MotionEvent.ACTION_UP, -100, 200);
		GameClock.tap(map, 138, 24);
	}

	private static int subLevel(Map map) {
		// The level index the pin's panel is on; a tap at 300, 200 steps it forward.
		return ReflectionHelpers.<Integer>getField(GameClock.gameView(map), "mSubLevel");
	}

	private static void back(Map map) {
		// Back is sent straight to onKeyDown, without going through a key dispatcher.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void welcomeShowsOnceAndAPinsPanelStartsItsLevel() {
		fromTheGameTypeMenu();
		Map map = launch();
		// Two tooltips on the first launch, two more once the pin is tapped, and three on the
		// relaunch.
		assertEquals(2, clock.dismissTooltips(map));
		tapChina(map);
		assertEquals(2, clock.dismissTooltips(map));
		clock.run(1);

		// With no stored results the step tap leaves the panel on level 0; the next test stores
		// four results, and four taps reach level 4.
		GameClock.tap(map, 300, 200);
		assertEquals(0, subLevel(map));
		// Earlier starts are cleared so the next started activity is the one this tap launches.
		shadowOf(map).clearNextStartedActivities();
		GameClock.tap(map, 160, 315);
		ShadowActivity.IntentForResult level = shadowOf(map).getNextStartedActivityForResult();
		assertEquals("au.com.norlenex.abduction2.MainLauncher", level.intent.getComponent().getClassName());
		assertEquals(0, level.intent.getIntExtra(EXTRA + "world", -1));
		assertEquals(0, level.intent.getIntExtra(EXTRA + "level", -1));

		// The first back is taken without finishing the map; after the clock runs, a second back
		// finishes it.
		back(map);
		assertFalse(map.isFinishing());
		clock.run(1);
		back(map);
		assertTrue(map.isFinishing());

		Map again = launch();
		// A second Map on the same intent shows three tooltips, not the two of the first launch.
		assertEquals(3, clock.dismissTooltips(again));
		shadowOf(again).clearNextStartedActivities();
		// This tap opens the level list for type 0, not a level.
		GameClock.tap(again, 300, 440);
		Intent list = shadowOf(again).getNextStartedActivity();
		assertEquals("au.com.norlenex.abduction2.menus.LevelList", list.getComponent().getClassName());
		assertEquals(0, list.getIntExtra(EXTRA + "type", -1));
	}

	@Test
	public void aResultIsSavedAndItsUnlocksAreShownOnTheMap() {
		// Levels 0 to 3 of world 0 are stored as finished, so the panel can step past them.
		fromTheGameTypeMenu(new GameProgress(0, 0, 1, 1, 50), new GameProgress(0, 1, 1, 1, 50),
				new GameProgress(0, 2, 1, 1, 50), new GameProgress(0, 3, 1, 1, 50));
		Map map = launch();
		clock.dismissTooltips(map);
		tapChina(map);
		clock.dismissTooltips(map);
		clock.run(1);
		for (int i = 0; i < 4; i++)
			GameClock.tap(map, 300, 200);
		// Four taps over four finished levels: 0 → 4.
		assertEquals(4, subLevel(map));
		shadowOf(map).clearNextStartedActivities();
		GameClock.tap(map, 160, 315);
		ShadowActivity.IntentForResult level = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(4, level.intent.getIntExtra(EXTRA + "level", -1));

		// Finishing level 4 of world 0 is faked with the bare keys MainLauncher puts on its
		// result, and result code 1.
		Intent result = new Intent();
		result.putExtra("world", 0);
		result.putExtra("level", 4);
		result.putExtra("medal", 2);
		result.putExtra("cages", 3);
		result.putExtra("time", 30f);
		shadowOf(map).receiveResult(level.intent, 1, result);

		DbAdaptor db = new DbAdaptor(map).open();
		// Four stored rows plus the new level 4 make five.
		assertEquals(5, db.getGameProgress(db.getActiveProfile(), 0).length);
		assertTrue(db.getUnlockablesList(db.getActiveProfile()).contains(new Unlockable(3, 1001, 0, "")));
		db.close();
		Object core = GameClock.gameView(map);
		LevelSet[] pins = ReflectionHelpers.getField(core, "pins");
		// The second pin is now unlocked.
		assertFalse(pins[1].isLocked());
		// Unlocks the map has queued to show, in the order it shows them.
		Vector<Unlockable> shown = ReflectionHelpers.getField(core, "unLocks");
		assertEquals("Headphones", shown.get(0).getDescription());
		assertEquals("Buffalo", shown.get(1).getDescription());
		assertEquals("Nepal", shown.get(2).getDescription());
		// Each tap at 160, 300 dismisses one unlock; after the third the display turns off.
		for (int i = 0; i < 3; i++) {
			assertTrue(ReflectionHelpers.<Boolean>getField(core, "showUnlocks"));
			GameClock.tap(map, 160, 300);
		}
		assertFalse(ReflectionHelpers.<Boolean>getField(core, "showUnlocks"));
	}
}
