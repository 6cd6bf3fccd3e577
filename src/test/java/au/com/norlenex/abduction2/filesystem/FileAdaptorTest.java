/*
 * Exercises the static FileAdaptor level store on Robolectric's emulated external storage. The
 * tests cover saving, listing, loading and deleting levels, how the next free id is worked out,
 * what happens when storage is removed, and how files that are not levels are handled. The first
 * assertion expects an empty store, so every count here comes only from files the same test
 * writes.
 */
package au.com.norlenex.abduction2.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import au.com.norlenex.abduction2.types.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAdaptorTest {

	/**
	 * Builds each level from one fixed encoded string, so two calls with the same id and name give
	 * equal toString output, which the round-trip check compares.
	 */
	private static Level level(int id, String name) {
		Level level = new Level("0,0,0,0,2000,30,45,0,40;;0,1,160.0,0.0,28,30]1,8,100.0,2000.0,28,30", false, false);
		level.setId(id);
		level.setName(name);
		return level;
	}

	@Test
	public void levelsAreSavedListedLoadedAndDeletedOnThePhonesCard() {
		// With nothing stored the next id is 1. After ids 3 and 7 are saved it is 8, one above the
		// highest stored id rather than a count of the files.
		assertEquals(1, FileAdaptor.getNextLevelId());
		assertTrue(FileAdaptor.saveLevelFile(level(3, "Three")));
		assertTrue(FileAdaptor.saveLevelFile(level(7, "Seven")));

		assertEquals(2, FileAdaptor.getLevelList().length);
		assertEquals(8, FileAdaptor.getNextLevelId());
		Level loaded = FileAdaptor.loadLevelFromFile(3);
		assertEquals("Three", loaded.getName());
		assertEquals(level(3, "Three").toString(), loaded.toString());

		assertTrue(FileAdaptor.deleteLevelFile(3));
		assertNull(FileAdaptor.loadLevelFromFile(3));
		assertEquals(7, FileAdaptor.getLevelList()[0].getId());
	}

	@Test
	public void nothingIsStoredWithoutACard() {
		// With the card marked removed, each operation fails quietly with false, null or the
		// default id 1, and none throws.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(FileAdaptor.saveLevelFile(level(1, "One")));
		assertNull(FileAdaptor.loadLevelFromFile(1));
		assertNull(FileAdaptor.getLevelList());
		assertEquals(1, FileAdaptor.getNextLevelId());
		assertFalse(FileAdaptor.deleteLevelFile(1));
	}

	@Test
	public void aFileInTheLevelFolderHoldingSomethingElseIsNotLoaded() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "abductionfiles");
		dir.mkdirs();
		// Writes a valid Java serialized object of the wrong type under a level file name, so
		// loading has to reject it by its type rather than through a stream error.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "5.abdlevel")));
		out.writeObject(new ArrayList<String>());
		out.close();
		assertNull(FileAdaptor.loadLevelFromFile(5));
		// Adding a second file whose name is not a bare id still leaves the list at one entry.
		new File(dir, "copy of 5.abdlevel").createNewFile();
		assertEquals(1, FileAdaptor.getLevelList().length);
	}
}
