/*
 * Stores the game's data in an SQLite database: high scores split by difficulty, the last name
 * typed for a score, player profiles with one active at a time, each profile's accessory,
 * per-level progress, shown-message flags and unlockables. Callers build the adaptor with a
 * Context, call open() to get the writable database held in mDb, use the query and update methods,
 * then call close(). Every method other than the constructor and open() uses mDb or mDbHelper, so
 * open() must come first. The nested helper creates the schema and seed scores on first run. Child
 * rows link to a profile through a profile column holding its _id, and WHERE clauses are built by
 * joining the given ids and codes into strings.
 */
package au.com.norlenex.abduction2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.types.Character;
import au.com.norlenex.abduction2.types.Extra;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Unlockable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Vector;

public class DbAdaptor {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_SCORE = "score";
	public static final String KEY_NAME = "name";
	public static final String KEY_STARTUP_COUNT = "count";
	public static final String KEY_MESSAGESTATUS_VALUE = "value";
	public static final String KEY_MESSAGESTATUS_PROFILEID = "profile";
	public static final String KEY_PROFILE_NAME = "name";
	public static final String KEY_PROFILE_ACTIVE = "active";
	public static final String KEY_PROFILE_CHARACTER = "character";
	public static final String KEY_ACCESSORY_PROFILEID = "profile";
	public static final String KEY_ACCESSORY_TYPE = "type";
	public static final String KEY_ACCESSORY_XOFFSET = "xOffset";
	public static final String KEY_ACCESSORY_YOFFSET = "yOffset";
	public static final String KEY_ACCESSORY_SCALE = "scale";
	public static final String KEY_DIFFICULTY = "difficulty";
	public static final String KEY_PROGRESS_PROFILEID = "profile";
	public static final String KEY_PROGRESS_WORLD = "world";
	public static final String KEY_PROGRESS_LEVEL = "level";
	public static final String KEY_PROGRESS_MEDAL = "medal";
	public static final String KEY_PROGRESS_CAGES = "cages";
	public static final String KEY_PROGRESS_BESTTIME = "time";
	public static final String KEY_UNLOCKABLES_PROFILEID = "profile";
	public static final String KEY_UNLOCKABLES_CODE = "unlockable";
	public static final String KEY_UNLOCKABLES_PURCHASED = "purchased";
	public static final String KEY_ONAME = "name";
	public static final String KEY_OVALUE = "value";

	private static final String TAG = "DbAdapter";
	/**
	 * Both this and mDb stay null until open() sets them.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "abduction2";
	private static final String DATABASE_HIGHSCORES = "highscore";
	private static final String DATABASE_NAMETABLE = "lastname";
	private static final String DATABASE_MESSAGE_STATUS = "messagestatus";
	private static final String DATABASE_PROFILETABLE = "profile";
	private static final String DATABASE_ACCESSORYTABLE = "accessory";
	private static final String DATABASE_PROGRESSTABLE = "progress";
	private static final String DATABASE_UNLOCKABLESTABLE = "unlocks";

	private static final int DATABASE_VERSION = 5;

	/**
	 * Cap on the rows cleanUpScores keeps per difficulty, and the row count at which minScore
	 * starts returning a real minimum. fetchHighScores asks for at most MAX_SCORES - 1 = 98 rows.
	 */
	private static final int MAX_SCORES = 99;

	private static final String CREATE_HIGHSCRORES = "create table highscore (_id integer primary key autoincrement, "
			+ "name text not null, score integer not null, difficulty integer not null);";

	private static final String CREATE_LASTNAME = "create table lastname (_id integer primary key autoincrement, name text not null);";

	private static final String CREATE_OPTIONS = "create table options (_id integer primary key autoincrement, name String not null, value integer not null);";

	private static final String CREATE_PROFILE = "create table profile (_id integer primary key autoincrement, name String not null, character integer not null, active integer not null);";
	
	private static final String CREATE_MESSAGE_STATUS = "create table messagestatus (_id integer primary key autoincrement, profile integer not null, value integer not null);";

	private static final String CREATE_ACCESSORY = "create table accessory (_id integer primary key autoincrement, profile integer not null, type integer not null, xOffset float not null, yOffset float not null, scale float not null);";

	private static final String CREATE_GAMEPROGRESS = "create table progress (_id integer primary key autoincrement, profile integer not null, world integer not null, level integer not null,medal integer not null, cages integer not null, time float not null);";

	private static final String CREATE_UNLOCKABLES = "create table unlocks (_id integer primary key autoincrement, profile integer not null, unlockable integer not null, purchased integer not null);";

	/**
	 * Three seed rows, all at difficulty 1. They are inserted on create, on upgrade from versions
	 * below 3, and by clearScores.
	 */
	private static final String INSERT_HIGHSCORE1 = "insert into highscore (name, score, difficulty) values ('Mr. Mediocre', 9000, 1);";
	private static final String INSERT_HIGHSCORE2 = "insert into highscore (name, score, difficulty) values ('Mrs. Cow', 12000, 1);";
	private static final String INSERT_HIGHSCORE3 = "insert into highscore (name, score, difficulty) values ('Lasty', 3000, 1);";
	
	private static final String CLEAR_HIGHSCORES = "delete from highscore;";

	private final Context mCtx;

	/**
	 * Opens the database named by DATABASE_NAME at DATABASE_VERSION. SQLiteOpenHelper calls
	 * onCreate when the database doesn't exist yet, and onUpgrade when the stored version is lower
	 * than 5.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds every table first, then seeds the three default scores into the highscore
			// table that now exists.
			db.execSQL(CREATE_HIGHSCRORES);
			db.execSQL(CREATE_LASTNAME);
			db.execSQL(CREATE_OPTIONS);
			db.execSQL(CREATE_PROFILE);
			db.execSQL(CREATE_ACCESSORY);
			db.execSQL(CREATE_GAMEPROGRESS);
			db.execSQL(CREATE_UNLOCKABLES);
			db.execSQL(CREATE_MESSAGE_STATUS);
			db.execSQL(INSERT_HIGHSCORE1);
			db.execSQL(INSERT_HIGHSCORE2);
			db.execSQL(INSERT_HIGHSCORE3);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// Only a version 1 database gets the messagestatus table here. For example, upgrading
			// 1 to 5 runs both blocks, creating that table and adding the seed scores, 2 to 5 runs
			// only the seed inserts, and 3 or 4 to 5 runs neither.
			if(oldVersion == 1)
			{
				db.execSQL(CREATE_MESSAGE_STATUS);
			}
			if(oldVersion < 3)
			{
				db.execSQL(INSERT_HIGHSCORE1);
				db.execSQL(INSERT_HIGHSCORE2);
				db.execSQL(INSERT_HIGHSCORE3);
			}
		}
	}

	/**
	 * Only stores the context; no database is opened until open().
	 */
	public DbAdaptor(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Creates the helper and opens a writable database, which may run onCreate or onUpgrade.
	 * Returns this so construction and open can be chained, and throws SQLException if the
	 * database can't be opened.
	 */
	public DbAdaptor open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database; mDb should not be used again until another open().
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Inserts the score, replaces the lastname row with this name, then trims this difficulty to
	 * MAX_SCORES rows. Returns the new row id from insert, or -1 if insert fails. The returned row
	 * may already be gone if the score fell outside the top MAX_SCORES.
	 */
	public long enterHighScore(String name, int score, int difficulty) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_SCORE, score);
		initialValues.put(KEY_DIFFICULTY, difficulty);

		long res = mDb.insert(DATABASE_HIGHSCORES, null, initialValues);
		// Emptying the table before the insert keeps it at one row, which getLastName reads.
		mDb.delete(DATABASE_NAMETABLE, null, null);

		initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);

		mDb.insert(DATABASE_NAMETABLE, null, initialValues);

		cleanUpScores(difficulty);

		return res;
	}

	/**
	 * True when a row with that _id existed and was deleted.
	 */
	public boolean deleteScore(long rowId) {

		return mDb.delete(DATABASE_HIGHSCORES, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Reads every profile in the table's natural order, treating column 3 equal to 1 as active.
	 * Accessories are not loaded here, unlike getActiveProfile. Returns an empty array when there
	 * are no profiles.
	 */
	public Profile[] getProfiles() {

		ArrayList<Profile> profiles = new ArrayList<Profile>();

		Cursor c = mDb.query(DATABASE_PROFILETABLE, new String[] { KEY_ROWID,
				KEY_PROFILE_NAME, KEY_PROFILE_CHARACTER, KEY_PROFILE_ACTIVE },
				null, null, null, null, null);

		if (c.getCount() != 0) {
			while (c.moveToNext()) {

				Profile p = new Profile(c.getInt(0), c.getString(1), c
						.getInt(2), (c.getInt(3) == 1));

				profiles.add(p);
			}
		}
		c.close();

		return profiles.toArray(new Profile[0]);
	}

	/**
	 * Returns null when no row has active=1; if several do, the loop keeps the last row the cursor
	 * gives. For a found profile it then passes each of its accessory rows to setAccessory in
	 * turn.
	 */
	public Profile getActiveProfile() {

		Profile profile = null;

		Cursor c = mDb.query(DATABASE_PROFILETABLE, new String[] { KEY_ROWID,
				KEY_PROFILE_NAME, KEY_PROFILE_CHARACTER }, KEY_PROFILE_ACTIVE
				+ "=1", null, null, null, null);

		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				profile = new Profile(c.getInt(0), c.getString(1), c.getInt(2),
						true);
			}
		}

		c.close();

		if (profile != null) {

			c = mDb.query(DATABASE_ACCESSORYTABLE, new String[] { KEY_ROWID,
					KEY_ACCESSORY_TYPE, KEY_ACCESSORY_XOFFSET,
					KEY_ACCESSORY_YOFFSET, KEY_ACCESSORY_SCALE },
					KEY_ACCESSORY_PROFILEID + "=" + profile.getId(), null,
					null, null, null);

			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					// Columns are passed as type, scale, xOffset, yOffset, so they are read in the
					// order 1, 4, 2, 3 rather than query order.
					Accessory a = new Accessory(c.getInt(1), c.getFloat(4), c
							.getFloat(2), c.getFloat(3));
					profile.setAccessory(a);
				}
			}

			c.close();
		}
		return profile;
	}

	/**
	 * Makes p the only active profile, then reads it back through getActiveProfile to get its
	 * generated _id, since p's own id isn't updated by the insert. The clear must run before the
	 * insert, or two rows would be active. The new profile's starting unlockables are then added
	 * unpurchased.
	 */
	public void addProfile(Profile p) {

		// ContentValues vars used for database insertions
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROFILE_NAME, p.getName());
		initialValues.put(KEY_PROFILE_ACTIVE, 1);
		initialValues.put(KEY_PROFILE_CHARACTER, p.getCharacter());

		clearActiveProfiles();
		mDb.insert(DATABASE_PROFILETABLE, null, initialValues);

		Profile activeProfile = getActiveProfile();
		submitUnlockable(activeProfile, Character.UNLOCK_CONSTANT + Character.CHAR_COW);
		submitUnlockable(activeProfile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_SKETCHY);
		submitUnlockable(activeProfile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_8BIT);
		submitUnlockable(activeProfile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_3D);
		submitUnlockable(activeProfile, Extra.UNLOCK_CONSTANT + Extra.EXTRA_COWPIE);
		submitUnlockable(activeProfile, 1);
		submitUnlockable(activeProfile, 2);
		// purchaseUnlockable only updates an existing row, so it must come after the matching
		// submitUnlockable above.
		purchaseUnlockable(activeProfile, Character.UNLOCK_CONSTANT + Character.CHAR_COW);
	}

	/**
	 * Writes name, active flag and character to the row with p's id. Setting active to 1 here
	 * leaves other active rows as they are; setActiveProfile clears them.
	 */
	public void updateProfile(Profile p) {

		// ContentValues vars used for database updates
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROFILE_NAME, p.getName());
		initialValues.put(KEY_PROFILE_ACTIVE, p.isActive() ? 1 : 0);
		initialValues.put(KEY_PROFILE_CHARACTER, p.getCharacter());

		mDb.update(DATABASE_PROFILETABLE, initialValues, KEY_ROWID + "="
				+ p.getId(), null);

	}

	/**
	 * Updates the accessory rows with p's profile id. If the profile has none, no row matches and
	 * nothing is written, so addAccessory is needed first.
	 */
	public void updateAccessory(Profile p) {

		// ContentValues vars used for database updates
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ACCESSORY_TYPE, p.getAccessory().getType());
		initialValues.put(KEY_ACCESSORY_XOFFSET, p.getAccessory().getxOffset());
		initialValues.put(KEY_ACCESSORY_YOFFSET, p.getAccessory().getyOffset());
		initialValues.put(KEY_ACCESSORY_SCALE, p.getAccessory().getScale());

		mDb.update(DATABASE_ACCESSORYTABLE, initialValues,
				KEY_ACCESSORY_PROFILEID + "=" + p.getId(), null);

	}

	/**
	 * Inserts a new accessory row without checking whether p already has one.
	 */
	public void addAccessory(Profile p) {

		// ContentValues vars used for database insertions
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ACCESSORY_PROFILEID, p.getId());
		initialValues.put(KEY_ACCESSORY_TYPE, p.getAccessory().getType());
		initialValues.put(KEY_ACCESSORY_XOFFSET, p.getAccessory().getxOffset());
		initialValues.put(KEY_ACCESSORY_YOFFSET, p.getAccessory().getyOffset());
		initialValues.put(KEY_ACCESSORY_SCALE, p.getAccessory().getScale());

		mDb.insert(DATABASE_ACCESSORYTABLE, null, initialValues);
	}

	/**
	 * Clears every active flag first so that only p ends up active. If no row has p's id, no
	 * profile stays active.
	 */
	public void setActiveProfile(Profile p) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROFILE_ACTIVE, 1);

		clearActiveProfiles();

		mDb.update(DATABASE_PROFILETABLE, initialValues, KEY_ROWID + "="
				+ p.getId(), null);
	}

	public void clearActiveProfiles() {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROFILE_ACTIVE, 0);

		mDb.update(DATABASE_PROFILETABLE, initialValues, KEY_PROFILE_ACTIVE
				+ "=1", null);
	}

	/**
	 * Returns the name in the first row, or an empty string when no score name has been stored
	 * yet.
	 */
	public String getLastName() {
		String name = "";
		Cursor c = mDb.query(DATABASE_NAMETABLE, new String[] { KEY_NAME },
				null, null, null, null, null);

		if (c.getCount() != 0) {
			c.moveToFirst();
			name = c.getString(0);
		}

		c.close();

		return name;
	}
	
	/**
	 * The flag is the row itself: a message counts as shown for a profile when any messagestatus
	 * row has that profile and a value equal to the code.
	 */
	public boolean getMessageStatus(Profile p, int messageCode)
	{
		boolean result = false;
		Cursor c = mDb.query(DATABASE_MESSAGE_STATUS, new String[] { KEY_MESSAGESTATUS_VALUE }, KEY_MESSAGESTATUS_PROFILEID+"="+p.getId()+" AND "+KEY_MESSAGESTATUS_VALUE+"="+messageCode,
				null, null, null, null);

		if (c.getCount() != 0) {
			result = true;
		}

		c.close();
		
		return result;
	}
	
	/**
	 * Inserts without checking, so calling it twice adds a second row; getMessageStatus still
	 * reports true.
	 */
	public void setMessageStatus(Profile p, int messageCode)
	{

		// ContentValues vars used for database insertions
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MESSAGESTATUS_PROFILEID, p.getId());
		initialValues.put(KEY_MESSAGESTATUS_VALUE, messageCode);

		mDb.insert(DATABASE_MESSAGE_STATUS, null, initialValues);
	}

	/**
	 * Returns up to MAX_SCORES - 1 scores for the difficulty, highest first. The first time each
	 * name appears it is flagged pb, so it marks that name's best listed score. For example, Ann
	 * 500, Bob 400, Ann 300 gives pb true, true, false.
	 */
	public HighScore[] fetchHighScores(int difficulty) {
		// Fetch current top n scores
		Cursor c = mDb.query(DATABASE_HIGHSCORES, new String[] { KEY_ROWID,
				KEY_NAME, KEY_SCORE }, KEY_DIFFICULTY + "=" + difficulty, null,
				null, null, KEY_SCORE + " DESC", MAX_SCORES - 1 + "");

		// Sized from the cursor count, which the query limit keeps at 98 or fewer.
		HighScore[] hScores = new HighScore[c.getCount()];

		// convert to array
		int index = 0;
		Vector<String> users = new Vector<String>();
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				hScores[index] = new HighScore(c.getString(1), c.getInt(2));
				if(!users.contains(c.getString(1)))
				{
					users.add(c.getString(1));
					hScores[index].setPb(true);
				}
				index++;
			}
		}
		c.close();

		return hScores;
	}

	/**
	 * Same query as fetchHighScores, but it returns the open cursor, which the caller must close.
	 */
	public Cursor fetchHighScoresAsCursor(int difficulty) {
		Cursor c = mDb.query(DATABASE_HIGHSCORES, new String[] { KEY_ROWID,
				KEY_NAME, KEY_SCORE }, KEY_DIFFICULTY + "=" + difficulty, null,
				null, null, KEY_SCORE + " DESC", MAX_SCORES - 1 + "");

		return c;
	}

	/**
	 * Returns 0 while the difficulty has fewer than MAX_SCORES rows, meaning any score qualifies.
	 * Otherwise the second query sorts scores ascending and returns the first, the lowest stored
	 * score.
	 */
	public int minScore(int difficulty) {
		int min = 0;
		Cursor c = mDb.query(DATABASE_HIGHSCORES, new String[] { KEY_ROWID },
				KEY_DIFFICULTY + "=" + difficulty, null, null, null, null);

		if (c.getCount() < MAX_SCORES) {
			min = 0;

			c.close();
		} else {
			c.close();
			// fetch minimum scores,
			c = mDb.query(DATABASE_HIGHSCORES, new String[] { KEY_SCORE },
					KEY_DIFFICULTY + "=" + difficulty, null, null, null, KEY_SCORE
							+ " ASC");

			c.moveToFirst();

			min = c.getInt(0);

			c.close();
		}
		return min;
	}

	/**
	 * One-based rank found by counting the strictly higher scores at this difficulty and adding
	 * one, so ties share the better place. For example, with stored 12000, 9000, 3000, a score of
	 * 9000 gets position 2.
	 */
	public int getPosition(int score, int difficulty) {
		Cursor c = mDb.query(DATABASE_HIGHSCORES, new String[] { KEY_ROWID },
				KEY_DIFFICULTY + "=" + difficulty + " AND " + KEY_SCORE + ">" + score, null, null,
				null, null);
		int pos = c.getCount() + 1;
		c.close();

		return pos;
	}

	/**
	 * Deletes this difficulty's rows outside the top MAX_SCORES by score and returns how many were
	 * removed. Both the subquery and the outer condition filter on difficulty, so other
	 * difficulties' rows are untouched.
	 */
	public int cleanUpScores(int difficulty) {
		return mDb.delete(DATABASE_HIGHSCORES, KEY_ROWID + " NOT IN (SELECT "
				+ KEY_ROWID + " FROM " + DATABASE_HIGHSCORES + " WHERE "+KEY_DIFFICULTY+"="+difficulty+" order by " + KEY_SCORE
				+ " desc limit " + MAX_SCORES + ") AND "+KEY_DIFFICULTY+"="+difficulty, null);
	}

	/**
	 * Type 1 selects worlds numbered 30 and above; type 0 and any other value select worlds below
	 * 30. The chosen suffix is appended to the world column in the WHERE clause.
	 */
	public GameProgress[] getGameProgress(Profile p, int type) {

		ArrayList<GameProgress> progress = new ArrayList<GameProgress>();

		
		String typeQ = "";
		
		switch (type) {
		case 0:
			typeQ = " < 30";
			break;
		case 1:
			typeQ = " >= 30";
			break;
		default:
			typeQ = " < 30";
		}
		
		Cursor c = mDb.query(DATABASE_PROGRESSTABLE, new String[] {
				KEY_PROGRESS_WORLD, KEY_PROGRESS_LEVEL, KEY_PROGRESS_MEDAL, KEY_PROGRESS_CAGES, KEY_PROGRESS_BESTTIME },
				KEY_PROGRESS_PROFILEID + "=" + p.getId() + " AND " + KEY_PROGRESS_WORLD+typeQ, null, null,
				null, null);

		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				GameProgress gp = new GameProgress(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getFloat(4));
				progress.add(gp);
			}
		}

		c.close();

		return progress.toArray(new GameProgress[0]);
	}

	/**
	 * Merges a level result into stored progress, keeping the lower best time, the higher cage
	 * count and the higher medal. gp is changed in place to hold the merged values. Returns {cages
	 * newly gained, the profile's total cages after the write}.
	 */
	public int[] submitGameProgress(Profile p, GameProgress gp) {

		int[] result;
		// Check if there is progress stored for this level, and
		// merge the new result with it
		Cursor c = mDb.query(DATABASE_PROGRESSTABLE, new String[] { KEY_ROWID,
				KEY_PROGRESS_BESTTIME, KEY_PROGRESS_CAGES, KEY_PROGRESS_MEDAL },
				KEY_PROGRESS_PROFILEID + "=" + p.getId() + " AND " + KEY_PROGRESS_WORLD
						+ "=" + gp.getWorld() + " AND " + KEY_PROGRESS_LEVEL
						+ "=" + gp.getLevel(), null, null,
				null, null);

		if (c.getCount() == 0) {
			c.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PROGRESS_PROFILEID, p.getId());
			initialValues.put(KEY_PROGRESS_WORLD, gp.getWorld());
			initialValues.put(KEY_PROGRESS_LEVEL, gp.getLevel());
			initialValues.put(KEY_PROGRESS_MEDAL, gp.getMedal());
			initialValues.put(KEY_PROGRESS_CAGES, gp.getCages());
			initialValues.put(KEY_PROGRESS_BESTTIME, gp.getBest());

			mDb.insert(DATABASE_PROGRESSTABLE, null, initialValues);
			// On a first result every cage counts as new, so the gain is gp's full cage count.
			result = new int[] {gp.getCages(), getTotalCages(p.getId())};
		} else {
			
			c.moveToFirst();
			int id = c.getInt(0);
			float prevbest = c.getFloat(1);
			int prevcages = c.getInt(2);
			int prevmedal = c.getInt(3);
			
			c.close();
			
			// A lower time is better, so a slower run keeps the stored best. For example, stored
			// 10.0 against new 12.0 stores 10.0.
			if(gp.getBest() > prevbest)
			{
				gp.setBest(prevbest);
			}
			
			// cageInc stays 0 when fewer cages were found than before. For example, stored 3 and
			// new 5 gives 2, and 5 cages are stored.
			int cageInc = 0;
			if(gp.getCages() < prevcages)
			{
				gp.setCages(prevcages);
			} else {
				cageInc = gp.getCages()-prevcages;
			}
			
			if(gp.getMedal() < prevmedal)
			{
				gp.setMedal(prevmedal);
			}
			

			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PROGRESS_PROFILEID, p.getId());
			initialValues.put(KEY_PROGRESS_WORLD, gp.getWorld());
			initialValues.put(KEY_PROGRESS_LEVEL, gp.getLevel());
			initialValues.put(KEY_PROGRESS_MEDAL, gp.getMedal());
			initialValues.put(KEY_PROGRESS_CAGES, gp.getCages());
			initialValues.put(KEY_PROGRESS_BESTTIME, gp.getBest());

			mDb.update(DATABASE_PROGRESSTABLE, initialValues, KEY_ROWID+"="+id, null);
			result =  new int[] {cageInc, getTotalCages(p.getId())};
		}
		return result;
	}
	
	/**
	 * Sums the cage counts over all of the profile's progress rows. The aggregate query yields a
	 * single row, so the loop reads one value.
	 */
	public int getTotalCages(int profile)
	{
		int count = 0;
		Cursor c = mDb.rawQuery("SELECT SUM("+KEY_PROGRESS_CAGES+") FROM "+DATABASE_PROGRESSTABLE+" WHERE "+KEY_PROGRESS_PROFILEID+"="+profile, null);
		
		if(c.getCount() != 0)
		{
			while(c.moveToNext())
			{
				count = c.getInt(0);
			}
		}
		
		c.close();
		
		return count;
	}

	/**
	 * Returns the codes of the profile's unlockables that are marked purchased, in table order.
	 */
	public  Vector<Integer> getPurchasedUnlockablesList(Profile p)
	{
		Vector<Integer> unlockables = new Vector<Integer>();
		Cursor c = mDb.query(DATABASE_UNLOCKABLESTABLE, new String[] { KEY_UNLOCKABLES_CODE },
				KEY_UNLOCKABLES_PROFILEID + "=" + p.getId() + " AND " +KEY_UNLOCKABLES_PURCHASED+" = 1", null, null,
				null, null);

		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				unlockables.add(c.getInt(0));
			}
		}

		c.close();

		return unlockables;
	}
	
	/**
	 * Sorts each code into a range: codes below Character.UNLOCK_CONSTANT get type 2, codes from
	 * there up to Extra.UNLOCK_CONSTANT get type 3, and codes from there below 3000 get type 4.
	 * Codes of 3000 or more are left out of the result.
	 */
	public Vector<Unlockable> getUnlockablesList(Profile p) {

		Vector<Unlockable> unlockables = new Vector<Unlockable>();
		Cursor c = mDb.query(DATABASE_UNLOCKABLESTABLE, new String[] { KEY_UNLOCKABLES_CODE },
				KEY_UNLOCKABLES_PROFILEID + "=" + p.getId(), null, null,
				null, null);

		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				int id = c.getInt(0);
				// the code range decides the unlockable type
				if(id < Character.UNLOCK_CONSTANT)
				{
					unlockables.add(new Unlockable(2, id, 0, ""));
				} else if(id >= Character.UNLOCK_CONSTANT && id < Extra.UNLOCK_CONSTANT) {
					unlockables.add(new Unlockable(3, id, 0, ""));
				} else if(id >= Extra.UNLOCK_CONSTANT && id < 3000) {
					unlockables.add(new Unlockable(4, id, 0, ""));
				} 
			}
		}

		c.close();

		return unlockables;
	}
	
	/**
	 * Sets purchased=1 on the matching row. It never inserts, so a code that submitUnlockable
	 * never added stays absent.
	 */
	public void purchaseUnlockable(Profile p, int unlockCode)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_UNLOCKABLES_PROFILEID, p.getId());
		initialValues.put(KEY_UNLOCKABLES_CODE, unlockCode);
		initialValues.put(KEY_UNLOCKABLES_PURCHASED, 1);

		mDb.update(DATABASE_UNLOCKABLESTABLE, initialValues, KEY_UNLOCKABLES_PROFILEID + "=" + p.getId() + " AND " +KEY_UNLOCKABLES_CODE+"="+unlockCode,
				null);
	}

	/**
	 * Adds the code as unpurchased only if the profile doesn't already have it, so a repeat unlock
	 * keeps the earlier purchased state. Returns true when a row was inserted and false when one
	 * already existed.
	 */
	public boolean submitUnlockable(Profile p, int unlockCode) {

		boolean inserted = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_UNLOCKABLES_PROFILEID, p.getId());
		initialValues.put(KEY_UNLOCKABLES_CODE, unlockCode);
		initialValues.put(KEY_UNLOCKABLES_PURCHASED, 0);

		// check if unlockable is already in table
		Cursor c = mDb.query(DATABASE_UNLOCKABLESTABLE, new String[] { KEY_ROWID },
				KEY_UNLOCKABLES_PROFILEID + "=" + p.getId() + " AND " +KEY_UNLOCKABLES_CODE+"="+unlockCode, null, null,
				null, null);

		if (c.getCount() == 0) {
			c.close();
			mDb.insert(DATABASE_UNLOCKABLESTABLE, null, initialValues);
			inserted = true;
		} else {
			c.close();

		}
		return inserted;
	}

	public void deleteProfile(Profile p) {

		// delete progress
		mDb.delete(DATABASE_PROGRESSTABLE, KEY_PROGRESS_PROFILEID +"="+p.getId(), null);
		// Delete profile
		mDb.delete(DATABASE_PROFILETABLE, KEY_ROWID +"="+p.getId(), null);
		// Progress and unlockable rows are removed by profile column, the profile row by _id.
		mDb.delete(DATABASE_UNLOCKABLESTABLE, KEY_UNLOCKABLES_PROFILEID +"="+p.getId(), null);
	}
	
	/**
	 * Empties the whole highscore table, across every difficulty, and re-adds the three seed
	 * scores at difficulty 1.
	 */
	public void clearScores(int difficulty)
	{
		mDb.execSQL(CLEAR_HIGHSCORES);
		mDb.execSQL(INSERT_HIGHSCORE1);
		mDb.execSQL(INSERT_HIGHSCORE2);
		mDb.execSQL(INSERT_HIGHSCORE3);
	}
	
	/**
	 * Accepts file names ending in .profbak, matched case-sensitively.
	 */
	class FileListFilter implements FilenameFilter {
	    public boolean accept(File directory, String filename) {
	        return filename.endsWith(".profbak");
	    }
	}
}
