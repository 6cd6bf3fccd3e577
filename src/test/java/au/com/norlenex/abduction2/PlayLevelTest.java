/*
 * Plays levels from end to end, in three game types. A level is reached through LevelList or
 * through the map, played in MainLauncher by a Pilot that steers by tilt, and its result intent is
 * handed back to the screen that started it. progress then reads back what DbAdaptor saved. The
 * skipMap preference, written in gameType before GameType is built, chooses the route. levelList
 * passes true, so the adventure button leads to LevelList; the map and kids tests pass false.
 * continueFromSummary ends each play: it taps Continue, waits for the game to finish, and returns
 * the result intent.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ListView;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.menus.GameType;
import au.com.norlenex.abduction2.menus.LevelList;
import au.com.norlenex.abduction2.menus.MainMenu;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Level;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

	/**
	 * Compared against the game view's mMode, so they must match the game's own mode numbers.
	 */
	private static final int MODE_PAUSED = 2;
	private static final int MODE_PLAYING = 4;
	private static final int MODE_SUMMARY = 7;
	private static final int MODE_COUNTDOWN = 8;

	@Rule
	public GameClock clock = new GameClock();

	private MainMenu menu;

	private GameType gameType(boolean skipMap) {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// commit writes the preference before GameType is created, which is where the flag has to
		// be in place.
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("skipMap", skipMap).commit();
		return Robolectric.buildActivity(GameType.class).setup().get();
	}

	/**
	 * Opens the level list of a game type, moves it to the China set and taps its first level.
	 */
	private ShadowActivity.IntentForResult levelFromTheList(LevelList list) {
		ListView levels = (ListView) list.findViewById(R.id.challengelistview);
		Gallery sets = (Gallery) list.findViewById(R.id.modegallery);
		// Each arrow click moves the gallery one set. Idling the main looper lets the selection
		// change land before the position is checked again.
		while (sets.getSelectedItemPosition() < 6) {
			list.findViewById(R.id.rightarrow).performClick();
			ShadowLooper.idleMainLooper();
		}
		shadowOf(list).clearNextStartedActivities();
		// Clicking list position 0 picks the first level of the selected set.
		levels.performItemClick(null, 0, 0);
		return shadowOf(list).getNextStartedActivityForResult();
	}

	private LevelList levelList(int gameTypeButton) {
		GameType gameType = gameType(true);
		gameType.findViewById(gameTypeButton).performClick();
		return Robolectric.buildActivity(LevelList.class, shadowOf(gameType).getNextStartedActivity()).setup().get();
	}

	private Pilot play(Intent level) {
		MainLauncher game = clock.launch(Robolectric.buildActivity(MainLauncher.class, level));
		return new Pilot(clock, game);
	}

	/**
	 * Taps Continue on the summary and runs until the game has set its result and finished.
	 */
	private static Intent continueFromSummary(GameClock clock, Pilot pilot, Activity game, boolean medal) {
		// Continue sits at y 300 on a summary with a medal, and 30 pixels above the view's bottom
		// on one without.
		clock.run(3);
		float y = medal ? 300 : GameClock.gameView(game).getHeight() - 30;
		GameClock.tap(game, 160, y);
		// Waits at most ten frames for the game to set its result and finish.
		for (int i = 0; i < 10 && !game.isFinishing(); i++) {
			clock.frame();
		}
		assertTrue(game.isFinishing());
		assertEquals(1, shadowOf(game).getResultCode());
		clock.close(game);
		return shadowOf(game).getResultIntent();
	}

	private GameProgress[] progress(int type) {
		DbAdaptor db = new DbAdaptor(menu).open();
		GameProgress[] progress = db.getGameProgress(db.getActiveProfile(), type);
		db.close();
		return progress;
	}

	@Test
	public void adventureLevelFromTheListIsClimbedWonAndSaved() {
		LevelList list = levelList(R.id.adventuregame);
		ShadowActivity.IntentForResult level = levelFromTheList(list);
		Pilot pilot = play(level.intent);
		Activity game = pilot.screen();

		// The first adventure level shows six tooltips and then counts down. It is still counting
		// after two more seconds, and is playing within another 1.5.
		assertEquals(6, clock.dismissTooltips(game));
		assertEquals(MODE_COUNTDOWN, pilot.mode());
		clock.run(2);
		assertEquals(MODE_COUNTDOWN, pilot.mode());
		assertTrue(pilot.playUntil(MODE_PLAYING, 1.5f));
		assertTrue(pilot.climbTo(600, 10));
		assertTrue(pilot.playUntil(MODE_SUMMARY, 40));
		assertTrue(pilot.<Boolean>field("mWin"));
		assertEquals(3, pilot.player().getNoOfTotalFriends());
		Level played = pilot.field("mLevel");
		float time = pilot.<Float>field("mTimer");
		// The medal the game should have given, from the finish time: under gold time is 3, under
		// silver is 2, otherwise 1. For example, with a gold time of 20 and a silver of 30, a time
		// of 25 gives 2.
		int medal = time < played.getGoldTime() ? 3 : time < played.getSilverTime() ? 2 : 1;
		assertEquals(medal, (int) pilot.<Integer>field("mMedal"));

		Intent result = continueFromSummary(clock, pilot, game, true);
		assertEquals(medal, result.getIntExtra("medal", -1));
		assertEquals(3, result.getIntExtra("cages", -1));
		assertEquals(0, result.getIntExtra("world", -1));
		assertEquals(0, result.getIntExtra("level", -1));
		// The float time is compared to within 0.001.
		assertEquals(time, result.getFloatExtra("time", -1), 0.001);

		// Handing the result to the list is what saves it; afterwards one row is stored, with the
		// same medal and cages.
		shadowOf(list).receiveResult(level.intent, 1, result);
		GameProgress[] saved = progress(0);
		assertEquals(1, saved.length);
		assertEquals(medal, saved[0].getMedal());
		assertEquals(3, saved[0].getCages());
	}

	@Test
	public void aLevelFromTheMapKillsAFastFallReplaysOnRetryAndSavesAWin() {
		// skipMap false, so the adventure button opens the map; the China pin and its panel are
		// tapped as in MapTest.
		GameType gameType = gameType(false);
		gameType.findViewById(R.id.adventuregame).performClick();
		Map map = clock.launch(Robolectric.buildActivity(Map.class, shadowOf(gameType).getNextStartedActivity()));
		clock.dismissTooltips(map);
		MapTest.tapChina(map);
		clock.dismissTooltips(map);
		shadowOf(map).clearNextStartedActivities();
		GameClock.tap(map, 160, 315);
		ShadowActivity.IntentForResult level = shadowOf(map).getNextStartedActivityForResult();

		Pilot pilot = play(level.intent);
		Activity game = pilot.screen();
		clock.dismissTooltips(game);
		// Kept so the retry can be checked to replay the same layout.
		String layout = pilot.field("mLevelString");
		// Climbs to 1000, then steers away from every platform; the fall ends the level as a loss
		// with medal 0.
		assertTrue(pilot.climbTo(1000, 30));
		pilot.fall(true);
		assertTrue(pilot.playUntil(MODE_SUMMARY, 15));
		assertFalse(pilot.<Boolean>field("mWin"));
		assertEquals(0, (int) pilot.<Integer>field("mMedal"));

		clock.run(2);
		// Retry on the summary restarts the same level: back to the countdown at height 0.
		GameClock.tap(game, 160, 300);
		assertEquals(MODE_COUNTDOWN, pilot.mode());
		assertEquals(0, pilot.height(), 0);
		assertEquals(layout, pilot.field("mLevelString"));
		// One platform per ']'-separated piece of the layout's third ';' field. For example, a
		// field of "a]b]c" gives three platforms; String.split drops trailing empty pieces, so
		// "a]b]c]" also gives three.
		assertEquals(layout.split(";")[2].split("]").length, pilot.<Vector<?>>field("mPlatforms").size());

		pilot.fall(false);
		// With steering back on platforms, the replay is won and saved as the only row of type 0.
		assertTrue(pilot.playUntil(MODE_SUMMARY, 45));
		assertTrue(pilot.<Boolean>field("mWin"));
		Intent result = continueFromSummary(clock, pilot, game, true);
		shadowOf(map).receiveResult(level.intent, 1, result);
		assertEquals(1, progress(0).length);
		assertEquals(result.getIntExtra("medal", -1), progress(0)[0].getMedal());
	}

	@Test
	public void classicLevelIsGeneratedWonAsGoldAndAFallOffTheBottomSavesNothing() {
		// A classic level is generated, not loaded: target height 2000, platform speed 60, and one
		// tooltip.
		LevelList list = levelList(R.id.traditionalgame);
		ShadowActivity.IntentForResult level = levelFromTheList(list);
		Pilot pilot = play(level.intent);
		Activity game = pilot.screen();
		assertEquals(1, clock.dismissTooltips(game));
		Level generated = pilot.field("mLevel");
		assertEquals(2000, generated.getTargetHeight(), 0);
		assertEquals(60, generated.getPlatformSpeed());
		assertTrue(pilot.playUntil(MODE_SUMMARY, 60));
		// A generated layout can hold a trampoline or power-up under the goal whose bounce lifts any
		// player so far past it that the view, which never scrolls down, leaves the goal below its
		// bottom; only such a loss is continued and the level played again on a new layout.
		for (int plays = 1; plays < 3 && !pilot.<Boolean>field("mWin"); plays++) {
			// Such a loss is only continued when the player is above the target height.
			assertTrue(pilot.height() > generated.getTargetHeight());
			// A lost result is still handed to the list before the level is picked again.
			shadowOf(list).receiveResult(level.intent, 1, continueFromSummary(clock, pilot, game, false));
			level = levelFromTheList(list);
			pilot = play(level.intent);
			game = pilot.screen();
			clock.dismissTooltips(game);
			generated = pilot.field("mLevel");
			assertTrue(pilot.playUntil(MODE_SUMMARY, 60));
		}
		assertTrue(pilot.<Boolean>field("mWin"));
		Intent result = continueFromSummary(clock, pilot, game, true);
		// A gold win of a classic level reports world 30 and is stored under type 1.
		assertEquals(3, result.getIntExtra("medal", -1));
		assertEquals(30, result.getIntExtra("world", -1));
		shadowOf(list).receiveResult(level.intent, 1, result);
		assertEquals(1, progress(1).length);

		level = levelFromTheList(list);
		pilot = play(level.intent);
		game = pilot.screen();
		// The second classic play shows no tooltips.
		assertEquals(0, clock.dismissTooltips(game));
		assertTrue(pilot.playUntil(MODE_PLAYING, 4));
		// The menu key pauses the game; the player's y stays the same while the clock runs, and
		// the first options item, Resume, starts play again.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(MODE_PAUSED, pilot.mode());
		float y = pilot.player().getY();
		clock.run(1);
		assertEquals(y, pilot.player().getY(), 0);
		RoboMenu options = new RoboMenu(game);
		game.onCreateOptionsMenu(options);
		assertEquals("Resume", options.getItem(0).getTitle());
		game.onOptionsItemSelected(options.getItem(0));
		assertEquals(MODE_PLAYING, pilot.mode());

		// A deliberate fall gives medal 0; progress for type 1 still holds one row afterwards.
		assertTrue(pilot.climbTo(600, 20));
		pilot.fall(true);
		assertTrue(pilot.playUntil(MODE_SUMMARY, 10));
		result = continueFromSummary(clock, pilot, game, false);
		assertEquals(0, result.getIntExtra("medal", -1));
		shadowOf(list).receiveResult(level.intent, 1, result);
		assertEquals(1, progress(1).length);
	}

	@Test
	public void kidsGameIsGeneratedFromItsExtrasHasNoFallingAndBackLeaves() {
		// With the map not skipped, the kids button starts MainLauncher for result directly, with
		// no level list in between.
		GameType gameType = gameType(false);
		gameType.findViewById(R.id.kidsgame).performClick();
		ActivityController<MainLauncher> screen = Robolectric.buildActivity(MainLauncher.class,
				shadowOf(gameType).getNextStartedActivityForResult().intent);
		Pilot pilot = new Pilot(clock, clock.launch(screen));
		Activity game = pilot.screen();
		assertEquals(1, clock.dismissTooltips(game));
		Level generated = pilot.field("mLevel");
		// The kids level is generated with target height 19000 and the space theme.
		assertEquals(19000, generated.getTargetHeight(), 0);
		assertEquals(Level.THEME_SPACE, generated.getTheme());

		// Even while steering away from every platform for six seconds, the player stays in play,
		// stays at or above y -5, and keeps a nonzero height.
		assertTrue(pilot.climbTo(800, 30));
		pilot.fall(true);
		clock.run(6);
		assertEquals(MODE_PLAYING, pilot.mode());
		assertTrue(pilot.player().getY() >= -5);
		assertNotEquals(0, pilot.height(), 0);
		MediaPlayer music = pilot.field("musicPlayer");
		// Makes the shadow player follow real MediaPlayer state rules, so isPlaying after the
		// pause and resume reflects the game's own calls.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		screen.pause();
		screen.resume();
		assertTrue(music.isPlaying());

		// Back leaves the kids game at once, with no pause in between.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}
}
