/*
 * Tests level editing from end to end. It covers the selection list reached from the main menu's
 * first options item, and the properties form that creates or changes a level file. It also covers
 * the in-game editor that MainLauncher opens when given the editor extra, and deleting a level
 * with a long press and a confirm dialog. Levels are seeded and checked through FileAdaptor's
 * files. Pilot reads the editor's platform and bonus vectors while they change, so the effect of a
 * touch shows without saving. GameClock runs the editor's loop and closes it when the test ends.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.norlenex.abduction2.filesystem.FileAdaptor;
import au.com.norlenex.abduction2.menus.LevelEditSelection;
import au.com.norlenex.abduction2.menus.LevelProperties;
import au.com.norlenex.abduction2.menus.MainMenu;
import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.types.Level;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LevelEditorTest {

	/**
	 * Prefix of the intent extra keys; "levelid" and "editor" are added to it.
	 */
	private static final String EXTRA = "au.com.norlenex.abduction2.";

	@Rule
	public GameClock clock = new GameClock();

	/**
	 * Only the id and name are set; every other property keeps Level's default.
	 */
	private static Level level(int id, String name) {
		Level level = new Level();
		level.setId(id);
		level.setName(name);
		return level;
	}

	private LevelEditSelection fromTheMainMenu() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		// The first options item is expected to start the level selection screen, which is then
		// built from that intent.
		menu.onOptionsItemSelected(options.getItem(0));
		return Robolectric.buildActivity(LevelEditSelection.class, shadowOf(menu).getNextStartedActivity()).setup()
				.get();
	}

	private static ListView levels(LevelEditSelection selection) {
		return (ListView) selection.findViewById(R.id.levellist);
	}

	private static String name(LevelEditSelection selection, int row) {
		return ((Level) levels(selection).getItemAtPosition(row)).getName();
	}

	@Test
	public void aNewLevelGetsTheNextIdItsPropertiesAreSavedAndTheEditorOpens() {
		FileAdaptor.saveLevelFile(level(3, "Three"));
		LevelEditSelection selection = fromTheMainMenu();
		// One saved level plus the "Create New Level" row, which comes last.
		assertEquals(2, levels(selection).getCount());
		assertEquals("Create New Level", name(selection, 1));

		levels(selection).performItemClick(null, 1, 1);
		Intent create = shadowOf(selection).getNextStartedActivity();
		// The new level's id is one above the highest saved id: 3 + 1 = 4.
		assertEquals(4, create.getIntExtra(EXTRA + "levelid", -1));
		LevelProperties properties = Robolectric.buildActivity(LevelProperties.class, create).setup().get();
		assertEquals("New Level", ((EditText) properties.findViewById(R.id.levelname)).getText().toString());
		((EditText) properties.findViewById(R.id.levelname)).setText("Summit");
		((EditText) properties.findViewById(R.id.goldtime)).setText("20");
		((EditText) properties.findViewById(R.id.silvertime)).setText("30");
		((EditText) properties.findViewById(R.id.platformspeed)).setText("50");
		((Spinner) properties.findViewById(R.id.heightspinner)).setSelection(Level.HEIGHT_3000);
		((Spinner) properties.findViewById(R.id.weatherspinner)).setSelection(Level.SNOW);
		((Spinner) properties.findViewById(R.id.themespinner)).setSelection(Level.THEME_NEPAL);
		assertEquals("Nepal", ((Spinner) properties.findViewById(R.id.themespinner)).getSelectedItem().toString());
		// The level file must already be saved when the edit button starts the editor intent
		// checked below.
		properties.findViewById(R.id.editbutton).performClick();

		Level saved = FileAdaptor.loadLevelFromFile(4);
		assertEquals("Summit", saved.getName());
		assertEquals(20, saved.getGoldTime());
		assertEquals(Level.HEIGHT_3000, saved.getHeight());
		assertEquals(Level.SNOW, saved.getWeather());
		assertEquals(Level.THEME_NEPAL, saved.getTheme());
		Intent edit = shadowOf(properties).getNextStartedActivity();
		assertEquals("au.com.norlenex.abduction2.MainLauncher", edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra(EXTRA + "editor", false));
		assertEquals(4, edit.getIntExtra(EXTRA + "levelid", -1));

		// Row 0 is the saved level, and its form opens filled with that level's name.
		levels(selection).performItemClick(null, 0, 0);
		LevelProperties cancelled = Robolectric.buildActivity(LevelProperties.class,
				shadowOf(selection).getNextStartedActivity()).setup().get();
		assertEquals("Three", ((EditText) cancelled.findViewById(R.id.levelname)).getText().toString());
		cancelled.findViewById(R.id.cancelbutton).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void propertiesSavedAfterTheEditorKeepItsLayoutAndABlankTime() {
		Level six = level(6, "Six");
		six.setGoldTime(25);
		FileAdaptor.saveLevelFile(six);
		ActivityController<LevelProperties> properties = Robolectric.buildActivity(LevelProperties.class,
				new Intent().putExtra(EXTRA + "levelid", 6)).setup();
		properties.get().findViewById(R.id.editbutton).performClick();
		// The pause stands for leaving the form for the editor. While the form is away, the file
		// gains a platform.
		properties.pause();
		Level edited = FileAdaptor.loadLevelFromFile(6);
		edited.setPlatforms(new Platform[] { new Platform(0, Platform.PLATFORM, 160, 70, 28, 30, 40) });
		FileAdaptor.saveLevelFile(edited);

		properties.resume();
		((EditText) properties.get().findViewById(R.id.goldtime)).setText("");
		// The save must keep the platform added while the form was paused. The blank gold time
		// must leave the stored 25 in place.
		properties.get().findViewById(R.id.editbutton).performClick();
		Level saved = FileAdaptor.loadLevelFromFile(6);
		assertEquals(1, saved.getPlatforms().length);
		assertEquals(25, saved.getGoldTime());
	}

	/**
	 * Builds the editor's options menu and selects each item with this title, as a user would; a
	 * title that matches nothing does nothing.
	 */
	private void choose(MainLauncher editor, String title) {
		RoboMenu menu = new RoboMenu(editor);
		editor.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				editor.onOptionsItemSelected(menu.getItem(i));
			}
		}
	}

	/**
	 * Sends a single move event, straight from the start point to the end point.
	 */
	private static void drag(MainLauncher editor, float fromX, float fromY, float toX, float toY) {
		GameClock.touch(editor, MotionEvent.ACTION_DOWN, fromX, fromY);
		GameClock.touch(editor, MotionEvent.ACTION_MOVE, toX, toY);
		GameClock.touch(editor, MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void platformsAndBonusesAreAddedMovedChangedDeletedAndSavedByHeight() {
		Level empty = level(5, "Five");
		FileAdaptor.saveLevelFile(empty);
		Intent edit = new Intent();
		edit.putExtra(EXTRA + "editor", true);
		edit.putExtra(EXTRA + "levelid", 5);
		MainLauncher editor = clock.launch(Robolectric.buildActivity(MainLauncher.class, edit));
		Pilot core = new Pilot(clock, editor);
		Vector<Platform> platforms = core.field("mPlatforms");
		Vector<Bonus> bonuses = core.field("mBonuses");

		// After the first Mode choice, three taps add three platforms. After the second, one tap
		// adds a bonus. A game y is 470 minus the screen y: a tap at 400 gives 70 and one at 300
		// gives 170.
		choose(editor, "Mode");
		GameClock.tap(editor, 100, 400);
		GameClock.tap(editor, 250, 200);
		GameClock.tap(editor, 60, 400);
		choose(editor, "Mode");
		GameClock.tap(editor, 160, 300);
		clock.frame();
		assertEquals(3, platforms.size());
		assertEquals(1, bonuses.size());
		assertEquals(70, platforms.get(0).getY(), 0);
		assertEquals(170, bonuses.get(0).getY(), 0);

		// Each later drag starts on the platform where it now lies; for example, screen y 250 is
		// game y 220. With a grid size chosen, the same target gives x 130. After Snap To Grid is
		// chosen, the drag lands exactly at 133, 219.
		drag(editor, 100, 400, 133, 320);
		assertEquals(120, platforms.get(0).getX(), 0);
		assertEquals(220, platforms.get(0).getY(), 0);
		choose(editor, "Grid Size");
		drag(editor, 120, 250, 133, 320);
		assertEquals(130, platforms.get(0).getX(), 0);
		choose(editor, "Snap To Grid");
		drag(editor, 130, 250, 133, 321);
		assertEquals(133, platforms.get(0).getX(), 0);
		assertEquals(219, platforms.get(0).getY(), 0);
		clock.frame();

		// Taps written as 470 minus a number aim at that game y; this one, at game y 259, turns
		// the first platform into a trampoline.
		GameClock.tap(editor, 133, 470 - 259);
		assertEquals(Platform.TRAMPOLINE, platforms.get(0).getType());
		clock.frame();
		GameClock.tap(editor, 250, 200);
		clock.frame();
		GameClock.tap(editor, 290, 470 - 310);
		// The tap at 250, 200 followed by the tap at game y 310 leaves two platforms.
		assertEquals(2, platforms.size());

		GameClock.tap(editor, 160, 300);
		clock.frame();
		// With the bonus selected, a tap at game y 210 opens its dialog, and the type spinner
		// starts at 0.
		GameClock.tap(editor, 120, 470 - 210);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		Spinner types = (Spinner) dialog.findViewById(R.id.typespinner);
		assertEquals(0, types.getSelectedItemPosition());
		types.setSelection(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main thread's posted work so the OK click has taken effect before the subtype
		// is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(3, bonuses.get(0).getSubType());

		// Volume keys move the editing height in steps of 100 and stop at 0: one up gives 100, and
		// two downs give 0, not -100.
		editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(100, core.height(), 0);
		editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, core.height(), 0);
		choose(editor, "Mode");
		// In this mode, dragging 100 pixels down at the top right raises the height by 100. A drag
		// of 2980 stops at 2000.
		drag(editor, 300, 20, 300, 120);
		assertEquals(100, core.height(), 0);
		drag(editor, 300, 20, 300, 3000);
		assertEquals(2000, core.height(), 0);

		choose(editor, "Save");
		Level saved = FileAdaptor.loadLevelFromFile(5);
		// The file lists platforms by rising y, 70 then 219. Each saved object's text must match
		// the live object it came from.
		assertEquals(2, saved.getPlatforms().length);
		assertEquals(70, saved.getPlatforms()[0].getY(), 0);
		assertEquals(219, saved.getPlatforms()[1].getY(), 0);
		assertEquals(platforms.get(1).toString(), saved.getPlatforms()[1].toString());
		assertEquals(bonuses.get(0).toString(), saved.getBonuses()[0].toString());
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
	}

	/**
	 * Acts out a long press on a row and a choice of Delete, then checks that the dialog names the
	 * level. It clicks the given button and runs what that click posts.
	 */
	private static void longPressAndDelete(LevelEditSelection selection, final int row, int answer) {
		AdapterView.AdapterContextMenuInfo pressed = new AdapterView.AdapterContextMenuInfo(null, row, row);
		ContextMenuBuilder menu = new ContextMenuBuilder(selection);
		selection.onCreateContextMenu(menu, levels(selection), pressed);
		MenuItem delete = menu.findItem(1);
		assertEquals("Delete", delete.getTitle());
		final ContextMenu.ContextMenuInfo info = pressed;
		// getMenuInfo is overridden so the selection screen can tell which row was pressed.
		selection.onContextItemSelected(new RoboMenuItem(delete.getItemId()) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(name(selection, row), ((TextView) dialog.findViewById(R.id.levelName)).getText().toString());
		dialog.getButton(answer).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aLongPressDeletesALevelOnlyOnceConfirmed() {
		FileAdaptor.saveLevelFile(level(1, "One"));
		FileAdaptor.saveLevelFile(level(2, "Two"));
		LevelEditSelection selection = fromTheMainMenu();
		// The id is read from the row instead of being assumed, because the selection screen sets
		// the order of the list.
		int first = ((Level) levels(selection).getItemAtPosition(0)).getId();

		longPressAndDelete(selection, 0, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(FileAdaptor.loadLevelFromFile(first));
		// Cancelling keeps the file and all three rows: two levels and the create row.
		assertEquals(3, levels(selection).getCount());

		longPressAndDelete(selection, 0, DialogInterface.BUTTON_POSITIVE);
		// Confirming removes both the file and its row.
		assertNull(FileAdaptor.loadLevelFromFile(first));
		assertEquals(2, levels(selection).getCount());
	}
}
