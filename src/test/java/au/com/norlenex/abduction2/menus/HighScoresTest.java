/*
 * Tests the HighScores list against the database, using the seeded scores plus one entered score.
 * The tests check the order of the rows, the Clear Scores option reached through a confirmation
 * dialog, and opening the screen for a difficulty. Before each test a score for Ann is entered and
 * the screen is opened, so every count includes her row.
 */
package au.com.norlenex.abduction2.menus;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.db.DbAdaptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

	private HighScores scores;

	@Before
	public void enterAScore() {
		// The adaptor is opened and closed around the write, so the score is stored before the
		// activity is built and reads the table.
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication()).open();
		db.enterHighScore("Ann", 10000, 1);
		db.close();
		scores = Robolectric.buildActivity(HighScores.class).setup().get();
	}

	/**
	 * Inflates a fresh row view for a position through the list adapter and returns the text of
	 * the field with the given view id.
	 */
	private String row(int position, int field) {
		ListAdapter list = scores.getListAdapter();
		View row = list.getView(position, null, scores.getListView());
		return ((TextView) row.findViewById(field)).getText().toString();
	}

	/**
	 * Works the options menu as a user would: build it, pick its first item, press the given
	 * dialog button, then idle the main looper so any posted refresh runs before counts are read.
	 */
	private void clearScores(int answer) {
		RoboMenu menu = new RoboMenu(scores);
		scores.onCreateOptionsMenu(menu);
		assertEquals("Clear Scores", menu.getItem(0).getTitle());
		scores.onOptionsItemSelected(menu.getItem(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void storedScoresAreListedBestFirst() {
		// Three seeded scores plus Ann's 10000 make 4 rows. Mrs. Cow's 12000 is first, Ann is
		// second, and the last row, at index 3, is 3000.
		assertEquals(4, scores.getListAdapter().getCount());
		assertEquals("Mrs. Cow", row(0, R.id.name));
		assertEquals("12000", row(0, R.id.score));
		assertEquals("Ann", row(1, R.id.name));
		assertEquals("3000", row(3, R.id.score));
	}

	@Test
	public void clearingLeavesTheSeedScoresAndNoKeepsTheList() {
		// Cancelling keeps all 4 rows. Confirming then drops the count to 3 while keeping the
		// seeded entries, and Mr. Mediocre moves up to row 1.
		clearScores(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, scores.getListAdapter().getCount());
		clearScores(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, scores.getListAdapter().getCount());
		assertEquals("Mr. Mediocre", row(1, R.id.name));
	}

	@Test
	public void scoresOpenedForADifficultyAreListed() {
		// This extra uses a key prefix different from the game's extras; the list still shows all
		// 4 rows.
		Intent difficulty = new Intent().putExtra("au.com.norlenex.difficulty", 12000);
		scores = Robolectric.buildActivity(HighScores.class, difficulty).setup().get();
		assertEquals(4, scores.getListAdapter().getCount());
	}
}
