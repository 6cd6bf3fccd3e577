/*
 * Stores levels as serialized Level objects in an abductionfiles directory on external storage,
 * one <id>.abdlevel file per level. Each method first checks that storage is mounted and otherwise
 * returns false or null. getLevelList makes Level objects holding only a name and id, taken from
 * file names without opening the files. getNextLevelId picks an id above all of them, and loading
 * resolves only the classes in LEVEL_CLASSES.
 */
package au.com.norlenex.abduction2.filesystem;

import android.os.Environment;
import android.util.Log;

import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.types.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

public class FileAdaptor {

	/** The classes a level file holds: the level, its platforms and its bonuses. */
	private static final List<String> LEVEL_CLASSES = Arrays.asList(Level.class.getName(),
			Platform.class.getName(), Platform[].class.getName(), Bonus.class.getName(),
			Bonus[].class.getName());

	/**
	 * Returns false if storage is unmounted, the directory cannot be made or writing fails; an
	 * existing file for the id is overwritten.
	 */
	public static boolean saveLevelFile(Level level) {
		String storage = Environment.getExternalStorageState();
		if (storage.contains(Environment.MEDIA_MOUNTED)) {
			Log.d("FileAdaptor", "mounted");
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard, "abductionfiles");

			try {
				if (!dir.exists()) {
					if (!dir.mkdir()) {
						return false;
					}
				}
				File f = new File(dir, level.getId() + ".abdlevel");
				// Its result is not needed: the FileOutputStream below creates or truncates the
				// file either way.
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				try {
					ObjectOutputStream out = new ObjectOutputStream(fos);
					out.writeObject(level);
					out.close();
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			Log.d("FileAdaptor", "mount failed");
			return false;
		}
		return true;
	}

	/**
	 * Returns null when storage is unmounted, the file is missing, reading fails or the stream
	 * names a class outside LEVEL_CLASSES, since resolveClass then throws InvalidClassException,
	 * which is an IOException.
	 */
	public static Level loadLevelFromFile(int id) {
		String storage = Environment.getExternalStorageState();
		Level l = null;
		if (storage.contains(Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard, "abductionfiles");
			File f = new File(dir, id + ".abdlevel");
			try {
				if (!f.exists()) {
					return null;
				}
				FileInputStream fis = new FileInputStream(f);
				try {
					// The card is shared, so a file here may hold anything: only a level's
					// classes are read from it.
					ObjectInputStream in = new ObjectInputStream(fis) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
								ClassNotFoundException {
							if (!LEVEL_CLASSES.contains(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "not part of a level");
							}
							return super.resolveClass(desc);
						}
					};
					l = (Level) in.readObject();
					in.close();
				} finally {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		return l;
	}

	/**
	 * A missing file counts as deleted and returns true.
	 */
	public static boolean deleteLevelFile(int id) {
		String storage = Environment.getExternalStorageState();
		if (storage.contains(Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard, "abductionfiles");
			File f = new File(dir, id + ".abdlevel");
			if (!f.exists()) {
				return true;
			}
			return f.delete();
		} else {
			return false;
		}
	}

	/**
	 * The whole name must match: 12.abdlevel passes, while a12.abdlevel and 12.abdlevel.bak do
	 * not, so getLevelList finds only digits before the first dot.
	 */
	static class FileListLevelFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			// Only the files saved here, named by their level id, are listed.
			if (filename.matches("[0-9]+\\.abdlevel")) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Each Level holds only the file name and the id before the first dot, e.g. 12.abdlevel gives
	 * 12, in whatever order listFiles returns. Returns null when storage is unmounted or the
	 * directory is absent.
	 */
	public static Level[] getLevelList() {
		String storage = Environment.getExternalStorageState();
		if (storage.contains(Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard, "abductionfiles");
			if (dir.exists()) {
				File[] files = dir.listFiles(new FileListLevelFilter());
				Level[] names = new Level[files.length];
				int count = 0;
				for (File f : files) {
					names[count] = new Level();
					names[count].setName(f.getName());
					names[count].setId(new Integer(f.getName().substring(0,
							f.getName().indexOf("."))));
					count++;
				}
				return names;
			}
		}
		return null;
	}

	/**
	 * Ids 3 and 7 give 8, and no directory or no files give 1. Gaps left by deleted levels are not
	 * reused.
	 */
	public static int getNextLevelId() {
		Level[] lvls = getLevelList();
		int max = 0;
		if (lvls != null) {
			for (Level l : lvls) {
				if (l.getId() > max) {
					max = l.getId();
				}
			}
		}
		return max + 1;
	}
}
