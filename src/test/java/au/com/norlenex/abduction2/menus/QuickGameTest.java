/*
 * Plays real quick-game sessions. GameType opens QuickGame, a mode button starts MainLauncher for
 * a result, and the GameClock rule steps frames while Pilot reads the game's fields and steers the
 * player. Once the summary is reached, the launcher's result code and intent are handed back to
 * QuickGame, which may then open HighScores. Tests cover ranking a climb, extras that stay locked
 * until bought in the Shop or through purchaseUnlockable, and the cow pie mode's weight and
 * crumbling platforms.
 */
package au.com.norlenex.abduction2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.norlenex.abduction2.GameClock;
import au.com.norlenex.abduction2.MainLauncher;
import au.com.norlenex.abduction2.Pilot;
import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.Shop;
import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.PowerUp;
import au.com.norlenex.abduction2.types.Extra;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Level;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QuickGameTest {

	private static final String EXTRA = "au.com.norlenex.abduction2.";
	/**
	 * Value of the game's mode while the end-of-game summary is shown; playUntil waits for it.
	 */
	private static final int MODE_SUMMARY = 7;

	/**
	 * The rule's clock launches, steps, taps and closes the game activities these tests drive.
	 */
	@Rule
	public GameClock clock = new GameClock();

	private MainMenu menu;

	/**
	 * Reaches QuickGame through GameType's quick button and builds it from the intent that click
	 * started.
	 */
	private QuickGame quickGame() {
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();
		gameType.findViewById(R.id.quickgame).performClick();
		return Robolectric.buildActivity(QuickGame.class, shadowOf(gameType).getNextStartedActivity()).setup().get();
	}

	/**
	 * Clears earlier starts so that a null return means the button launched nothing, as with a
	 * locked extra.
	 */
	private static ShadowActivity.IntentForResult click(QuickGame quick, int button) {
		shadowOf(quick).clearNextStartedActivities();
		quick.findViewById(button).performClick();
		return shadowOf(quick).getNextStartedActivityForResult();
	}

	/**
	 * Launches the game for the given intent, dismisses its opening tooltips and wraps it in a
	 * Pilot for driving.
	 */
	private Pilot play(Intent game) {
		MainLauncher screen = clock.launch(Robolectric.buildActivity(MainLauncher.class, game));
		clock.dismissTooltips(screen);
		return new Pilot(clock, screen);
	}

	/**
	 * Taps Continue on the summary and hands the result the game finishes with to the menu.
	 */
	private void returnResult(Pilot pilot, QuickGame quick, ShadowActivity.IntentForResult game) {
		// Runs 3 seconds on the summary, taps Continue, then steps at most 10 frames until the
		// screen is finishing. After that it closes the screen and hands its result code and
		// intent to QuickGame as the answer to the original request.
		Activity screen = pilot.screen();
		clock.run(3);
		GameClock.tap(screen, 160, 300);
		for (int i = 0; i < 10 && !screen.isFinishing(); i++) {
			clock.frame();
		}
		clock.close(screen);
		shadowOf(quick).clearNextStartedActivities();
		shadowOf(quick).receiveResult(game.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void aClimbIsRankedAgainstTheHighScoresAndItsHeightEntered() {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		DbAdaptor db = new DbAdaptor(menu).open();
		// Adds a score of 100 so the climb has a low entry to pass; in the list the player's row
		// ends up with three entries above it.
		db.enterHighScore("Low", 100, 1);
		db.close();
		QuickGame quick = quickGame();
		ShadowActivity.IntentForResult climb = click(quick, R.id.normal);
		// The normal button starts game type 2, a climb on the space theme under the profile name
		// Player.
		assertEquals(2, climb.intent.getIntExtra(EXTRA + "gametype", -1));
		Pilot pilot = play(climb.intent);
		Level level = pilot.field("mLevel");
		assertEquals(Level.THEME_SPACE, level.getTheme());
		assertEquals("Player", pilot.field("profileName"));
		// mCurrentPosition starts at 4 and is 3 once the climb reaches 500, which is past Low's
		// 100.
		assertEquals(4, (int) pilot.<Integer>field("mCurrentPosition"));

		assertTrue(pilot.climbTo(500, 20));
		assertEquals(3, (int) pilot.<Integer>field("mCurrentPosition"));
		// After the fall, the summary must appear within 10 seconds of play.
		pilot.fall(true);
		assertTrue(pilot.playUntil(MODE_SUMMARY, 10));
		// The height read at the summary is the score expected on the player's row in the list.
		int height = (int) pilot.height();
		returnResult(pilot, quick, climb);

		Intent scores = shadowOf(quick).getNextStartedActivity();
		assertEquals("au.com.norlenex.abduction2.menus.HighScores", scores.getComponent().getClassName());
		HighScores list = Robolectric.buildActivity(HighScores.class, scores).setup().get();
		TextView name = (TextView) list.getListAdapter().getView(3, null, list.getListView()).findViewById(R.id.name);
		TextView score = (TextView) list.getListAdapter().getView(3, null, list.getListView()).findViewById(R.id.score);
		assertEquals("Player", name.getText().toString());
		assertEquals("" + height, score.getText().toString());
	}

	@Test
	public void extrasAreLockedUntilBoughtInTheShopAndThenStartTheirModes() {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		DbAdaptor db = new DbAdaptor(menu).open();
		Profile profile = db.getActiveProfile();
		for (int level = 0; level < 4; level++)
			db.submitGameProgress(profile, new GameProgress(0, level, 3, 0, 20));
		db.close();
		QuickGame locked = quickGame();
		assertEquals(R.drawable.sketchy_l,
				shadowOf(((ImageButton) locked.findViewById(R.id.sketchy)).getDrawable()).getCreatedFromResId());
		assertNull(click(locked, R.id.sketchy));
		assertNull(click(locked, R.id.piebutton));

		menu.findViewById(R.id.shop).performClick();
		Shop shop = clock.launch(Robolectric.buildActivity(Shop.class, shadowOf(menu).getNextStartedActivity()));
		clock.dismissTooltips(shop);
		// These taps at fixed screen points buy only sketchy: afterwards sketchy launches and
		// eightbit still does not, and exactly one tooltip is left to dismiss.
		GameClock.tap(shop, 300, 90);
		GameClock.tap(shop, 300, 90);
		GameClock.tap(shop, 200, 310);
		assertEquals(1, clock.dismissTooltips(shop));

		QuickGame quick = quickGame();
		assertNull(click(quick, R.id.eightbit));
		Pilot sketchy = play(click(quick, R.id.sketchy).intent);
		assertEquals(Level.SKETCHY, sketchy.<Level>field("mLevel").getWeather());
		clock.close(sketchy.screen());

		db = new DbAdaptor(menu).open();
		// Writing purchases straight to the database unlocks the other extras without the shop; a
		// fresh QuickGame is built so it reads them.
		db.purchaseUnlockable(profile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_8BIT);
		db.purchaseUnlockable(profile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_3D);
		db.purchaseUnlockable(profile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_COWPIE);
		db.close();
		quick = quickGame();
		Pilot eightBit = play(click(quick, R.id.eightbit).intent);
		assertEquals(Level.THEME_8BIT, eightBit.<Level>field("mLevel").getTheme());
		clock.close(eightBit.screen());
		Pilot threeD = play(click(quick, R.id.threedee).intent);
		assertTrue(threeD.<Boolean>field("threeD"));
		clock.close(threeD.screen());
		Pilot cowPie = play(click(quick, R.id.piebutton).intent);
		// Cow pie runs as game type 4 with a player image 60 pixels wide, and every bonus on the
		// field is a pie.
		assertEquals(4, (int) cowPie.<Integer>field("mType"));
		assertEquals(60, cowPie.player().getImage().getWidth());
		Vector<Bonus> pies = cowPie.field("mBonuses");
		assertFalse(pies.isEmpty());
		for (Bonus pie : pies)
			assertEquals(PowerUp.TYPE_PIE, pie.getSubType());
	}

	@Test
	public void cowPieWeighsTheCowDownUntilPlatformsCrumbleAndEntersNoScore() {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		DbAdaptor db = new DbAdaptor(menu).open();
		db.purchaseUnlockable(db.getActiveProfile(), Extra.UNLOCK_CONSTANT + Extra.EXTRA_COWPIE);
		db.close();
		QuickGame quick = quickGame();
		ShadowActivity.IntentForResult game = click(quick, R.id.piebutton);
		Pilot pilot = play(game.intent);

		// Plays in 0.04-second slices, at most 1500 of them, until the cow holds more than 10
		// power-ups or the summary appears.
		for (int i = 0; i < 1500 && pilot.player().getPowerUps().size() <= 10 && pilot.mode() != MODE_SUMMARY; i++) {
			pilot.playUntil(MODE_SUMMARY, 0.04f);
		}
		assertTrue(pilot.player().getPowerUps().size() > 10);
		int crumbled = 0;
		// Then plays at most 500 more slices until at least one platform has its crumble override
		// set.
		for (int i = 0; i < 500 && crumbled == 0 && pilot.mode() != MODE_SUMMARY; i++) {
			pilot.playUntil(MODE_SUMMARY, 0.04f);
			for (Platform platform : pilot.<Vector<Platform>>field("mPlatforms"))
				crumbled += platform.isCrumbleOverride() ? 1 : 0;
		}
		assertTrue(crumbled > 0);

		assertTrue(pilot.playUntil(MODE_SUMMARY, 60));
		returnResult(pilot, quick, game);
		// A cow pie game opens no HighScores screen afterwards, and the table still holds only 3
		// scores.
		assertNull(shadowOf(quick).getNextStartedActivity());
		db = new DbAdaptor(menu).open();
		assertEquals(3, db.fetchHighScores(1).length);
		db.close();
	}
}
