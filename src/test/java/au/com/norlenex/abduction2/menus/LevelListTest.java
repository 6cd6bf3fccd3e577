/*
 * Drives LevelList along the path a player takes to reach it. MainMenu sets up the profile, stored
 * results are submitted, and skipMap makes a GameType button start LevelList. The intent that
 * button started is then used to build the screen. Tests page the gallery of sets with its arrows,
 * read row names and the medal and cage images, and tap rows to launch the game for a result.
 * Results are fed back through receiveResult to check saving, percent complete and the chain of
 * unlock dialogs.
 */
package au.com.norlenex.abduction2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Unlockable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LevelListTest {

	private static final String EXTRA = "au.com.norlenex.abduction2.";

	private MainMenu menu;
	private LevelList list;

	/**
	 * Opens the level list from the game type menu with the map skipped, after storing results.
	 */
	private void openLevelList(int button, GameProgress... stored) {
		// MainMenu is started first because its first start creates the active profile that the
		// results below are submitted to.
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// skipMap makes the adventure and classic buttons open LevelList directly instead of the
		// map.
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("skipMap", true).commit();
		DbAdaptor db = new DbAdaptor(menu).open();
		for (GameProgress result : stored)
			db.submitGameProgress(db.getActiveProfile(), result);
		db.close();
		GameType gameType = Robolectric.buildActivity(GameType.class).setup().get();
		gameType.findViewById(button).performClick();
		// The list is built from the exact intent GameType started, so it gets the same type and
		// noMap extras a real launch would.
		list = Robolectric.buildActivity(LevelList.class, shadowOf(gameType).getNextStartedActivity()).setup().get();
	}

	private ListView levels() {
		return (ListView) list.findViewById(R.id.challengelistview);
	}

	/**
	 * Inflates a fresh row view from the adapter, so the name reflects the data as it stands at
	 * the time of the call.
	 */
	private String name(int row) {
		return ((TextView) levels().getAdapter().getView(row, null, levels()).findViewById(R.id.levelname)).getText()
				.toString();
	}

	private int image(int row, int view) {
		ImageView image = (ImageView) levels().getAdapter().getView(row, null, levels()).findViewById(view);
		// Returns the drawable resource id the image was created from, for comparison with
		// R.drawable constants.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clearing earlier starts first means a null return proves the tap launched nothing, as
	 * happens with a locked row, rather than returning an older start.
	 */
	private ShadowActivity.IntentForResult tapLevel(int row) {
		shadowOf(list).clearNextStartedActivities();
		levels().performItemClick(null, row, row);
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/**
	 * Builds the result Intent the game would return (world, level, medal, cages and a time of 20)
	 * and delivers it with result code 1 for the request the tap made.
	 */
	private void returnResult(ShadowActivity.IntentForResult level, int world, int sub, int medal, int cages) {
		Intent result = new Intent();
		result.putExtra("world", world);
		result.putExtra("level", sub);
		result.putExtra("medal", medal);
		result.putExtra("cages", cages);
		result.putExtra("time", 20f);
		shadowOf(list).receiveResult(level.intent, 1, result);
	}

	/**
	 * Moves the gallery to a position with its arrows: China is at 6, Nepal at 5.
	 */
	private void showSet(int position) {
		Gallery gallery = (Gallery) list.findViewById(R.id.modegallery);
		// Clicks one arrow at a time toward the target position and idles the looper after each
		// click, so the new selection is applied before the loop reads the position again.
		while (gallery.getSelectedItemPosition() != position) {
			list.findViewById(gallery.getSelectedItemPosition() < position ? R.id.rightarrow : R.id.leftarrow)
					.performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	private String percentComplete() {
		return ((TextView) list.findViewById(R.id.percentComplete)).getText().toString();
	}

	@Test
	public void gallerySetsListTheirLevelsAndOnlyUnlockedOnesStartAClassicLevel() {
		openLevelList(R.id.traditionalgame);
		Gallery gallery = (Gallery) list.findViewById(R.id.modegallery);
		// On a fresh profile there are 12 sets in the gallery. The first one shown has 4 rows, all
		// named ??? and all untappable, at 0.0% complete.
		assertEquals(12, gallery.getAdapter().getCount());
		assertEquals("0.0% Complete", percentComplete());
		assertEquals(4, levels().getAdapter().getCount());
		assertEquals("???", name(0));
		assertNull(tapLevel(0));

		// At the start, the first China level is the only row that launches; its second row is
		// still hidden.
		showSet(6);
		assertEquals("China 1", name(0));
		assertEquals("???", name(1));
		ShadowActivity.IntentForResult level = tapLevel(0);
		assertEquals(1, level.requestCode);
		assertEquals("au.com.norlenex.abduction2.MainLauncher", level.intent.getComponent().getClassName());
		Bundle extras = level.intent.getExtras();
		// China 1 starts world 0, level 0 with that set's settings: height 2000, speed 60,
		// difficulty 2 to 5, bonus frequency 10 and trampoline frequency 0.1.
		assertEquals(0, extras.getInt(EXTRA + "world"));
		assertEquals(0, extras.getInt(EXTRA + "level"));
		assertEquals(2000, extras.getInt(EXTRA + "height"));
		assertEquals(60, extras.getInt(EXTRA + "speed"));
		assertEquals(2, extras.getInt(EXTRA + "fromdifficulty"));
		assertEquals(5, extras.getInt(EXTRA + "todifficulty"));
		assertEquals(10, extras.getInt(EXTRA + "bonusFrequency"));
		assertEquals(0.1f, extras.getFloat(EXTRA + "trampolineFrequency"), 0.001);
		assertTrue(extras.containsKey(EXTRA + "movingFrequency"));
		assertNull(tapLevel(1));

		showSet(5);
		assertEquals("???", name(0));
	}

	private GameProgress[] adventureProgress() {
		DbAdaptor db = new DbAdaptor(list).open();
		GameProgress[] progress = db.getGameProgress(db.getActiveProfile(), 0);
		db.close();
		return progress;
	}

	/**
	 * Reads the latest dialog as "item: text", then presses OK and idles the looper so the next
	 * queued unlock dialog can appear. Returns null once no dialog is showing.
	 */
	private String announced() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		String text = ((TextView) dialog.findViewById(R.id.unlockedItem)).getText() + ": "
				+ ((TextView) dialog.findViewById(R.id.unlockedText)).getText();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return text;
	}

	@Test
	public void aResultIsSavedShownAndItsUnlocksAreAnnouncedOneAfterAnother() {
		// Stores four results on China 1 to 4, each with medal 1 and one cage, which gives 2.2%
		// complete. Row 0 then shows medalb_s with one cage lit.
		openLevelList(R.id.adventuregame, new GameProgress(0, 0, 1, 1, 50), new GameProgress(0, 1, 1, 1, 50),
				new GameProgress(0, 2, 1, 1, 50), new GameProgress(0, 3, 1, 1, 50));
		assertEquals("2.2% Complete", percentComplete());
		showSet(6);
		assertEquals(R.drawable.medalb_s, image(0, R.id.medal));
		assertEquals(R.drawable.cage, image(0, R.id.cage1));
		assertEquals(R.drawable.cage_off, image(0, R.id.cage2));
		assertEquals("China 5", name(4));

		ShadowActivity.IntentForResult level = tapLevel(4);
		assertEquals(4, level.intent.getIntExtra(EXTRA + "level", -1));
		// A result with medal 0 and no cages is not stored: the progress count stays at 4 and no
		// dialog appears.
		returnResult(level, 0, 4, 0, 0);
		assertEquals(4, adventureProgress().length);
		assertNull(announced());

		// Medal 3 with 2 cages is stored as a fifth entry and raises the total to 3.6%. The row
		// shows medalg_s with two cages lit, and three unlock dialogs follow in order.
		returnResult(level, 0, 4, 3, 2);
		assertEquals(5, adventureProgress().length);
		assertEquals("3.6% Complete", percentComplete());
		assertEquals(R.drawable.medalg_s, image(4, R.id.medal));
		assertEquals(R.drawable.cage, image(4, R.id.cage2));
		assertEquals(R.drawable.cage_off, image(4, R.id.cage3));
		assertEquals("Headphones: Available in the shop now!", announced());
		assertEquals("Buffalo: Available in the shop now!", announced());
		assertEquals("Nepal: Levels now unlocked!", announced());
		assertNull(announced());

		DbAdaptor db = new DbAdaptor(list).open();
		Profile profile = db.getActiveProfile();
		// The shop unlocks that were announced are now in the profile's stored unlockable list.
		assertTrue(db.getUnlockablesList(profile).contains(new Unlockable(2, 18, 0, "")));
		assertTrue(db.getUnlockablesList(profile).contains(new Unlockable(3, 1001, 0, "")));
		db.close();
		// Nepal, at gallery position 5, is now named and its first level launches.
		showSet(5);
		assertEquals("Nepal 1", name(0));
		assertFalse(tapLevel(0) == null);
	}
}
