/*
 * Tests DbAdaptor against a database that a new adaptor opens on the application context before
 * each test and closes after it. The database keeps profiles with their accessories and unlocks,
 * the best result for each level, high score tables and message flags. The first test starts with
 * no active profile. newProfile adds a profile and returns whatever the adaptor then reports as
 * active, and the tests rely on that being the one just added.
 */
package au.com.norlenex.abduction2.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Unlockable;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdaptorTest {

	private DbAdaptor db;

	@Before
	public void open() {
		db = new DbAdaptor(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	private Profile newProfile(String name) {
		db.addProfile(new Profile(0, name, 0, true));
		return db.getActiveProfile();
	}

	@Test
	public void newProfileIsActiveWithItsSeededUnlockablesAndOnlyTheCowBought() {
		assertNull(db.getActiveProfile());
		Profile first = newProfile("First");
		Profile second = newProfile("Second");

		assertEquals("Second", second.getName());
		assertEquals(2, db.getProfiles().length);
		// Adding a second profile makes the first one inactive.
		assertFalse(db.getProfiles()[0].isActive());
		assertEquals(Arrays.asList(1000), db.getPurchasedUnlockablesList(second));
		Vector<Unlockable> seeded = db.getUnlockablesList(second);
		// Each new profile is seeded with seven unlockables, including the four listed.
		assertEquals(7, seeded.size());
		assertTrue(seeded.containsAll(Arrays.asList(new Unlockable(3, 1000, 0, ""), new Unlockable(4, 2003, 0, ""),
				new Unlockable(2, 1, 0, ""), new Unlockable(2, 2, 0, ""))));
		// submitUnlockable gives false for an unlockable the profile already has. Buying it
		// changes only that profile's purchase list.
		assertFalse(db.submitUnlockable(second, 2));
		db.purchaseUnlockable(second, 2);
		assertEquals(Arrays.asList(1000, 2), db.getPurchasedUnlockablesList(second));
		assertEquals(Arrays.asList(1000), db.getPurchasedUnlockablesList(first));
	}

	@Test
	public void activeProfileCarriesItsSavedAccessoryAndCharacter() {
		Profile p = newProfile("Player");
		assertNull(p.getAccessory());

		p.setAccessory(new Accessory(5, 0.7f, 3, -4));
		// updateAccessory before addAccessory stores nothing; only after the add does the active
		// profile carry the accessory, and later updates change it.
		db.updateAccessory(p);
		assertNull(db.getActiveProfile().getAccessory());
		db.addAccessory(p);
		Accessory saved = db.getActiveProfile().getAccessory();
		assertEquals(5, saved.getType());
		assertEquals(0.7f, saved.getScale(), 0.001);
		assertEquals(3, saved.getxOffset(), 0.001);
		assertEquals(-4, saved.getyOffset(), 0.001);

		p.setAccessory(new Accessory(6, 0.5f, 0, 0));
		p.setCharacter(7);
		db.updateAccessory(p);
		db.updateProfile(p);
		assertEquals(6, db.getActiveProfile().getAccessory().getType());
		assertEquals(7, db.getActiveProfile().getCharacter());
	}

	@Test
	public void progressKeepsTheBestOfEachResultAndCountsNewCages() {
		Profile p = newProfile("Player");
		// The first number counts cages newly gained: 1, then 3 − 1 = 2, then 0. The second is the
		// cage count kept: 1, 3, 3.
		assertArrayEquals(new int[] { 1, 1 }, db.submitGameProgress(p, new GameProgress(2, 0, 2, 1, 50)));
		assertArrayEquals(new int[] { 2, 3 }, db.submitGameProgress(p, new GameProgress(2, 0, 1, 3, 40)));
		GameProgress worse = new GameProgress(2, 0, 1, 2, 60);
		assertArrayEquals(new int[] { 0, 3 }, db.submitGameProgress(p, worse));
		// A worse submission is changed in place to the kept best: 3 cages and time 40.
		assertEquals(3, worse.getCages());
		assertEquals(40, worse.getBest(), 0.001);
		db.submitGameProgress(p, new GameProgress(33, 1, 3, 0, 20));

		GameProgress[] adventure = db.getGameProgress(p, 0);
		assertEquals(1, adventure.length);
		// The kept medal is the best, 2, and the kept time is the lowest of 50, 40 and 60.
		assertEquals(2, adventure[0].getMedal());
		assertEquals(3, adventure[0].getCages());
		assertEquals(40, adventure[0].getBest(), 0.001);
		// World 33 is read back under type 1, while world 2 is under type 0.
		assertEquals(33, db.getGameProgress(p, 1)[0].getWorld());
		assertEquals(3, db.getTotalCages(p.getId()));
		// An id with no profile counts no cages.
		assertEquals(0, db.getTotalCages(p.getId() + 1));
	}

	@Test
	public void highScoresAreRankedWithPersonalBestsTrimmedAndCleared() {
		// Table 1 starts with three seeded scores.
		HighScore[] seeds = db.fetchHighScores(1);
		assertEquals(3, seeds.length);
		assertEquals("Mrs. Cow", new String(seeds[0].getName()));
		assertEquals(3000, seeds[2].getScore());

		// Only Ann's higher entry is flagged as her personal best.
		db.enterHighScore("Ann", 10000, 1);
		db.enterHighScore("Ann", 5000, 1);
		HighScore[] scores = db.fetchHighScores(1);
		assertEquals(10000, scores[1].getScore());
		assertTrue(scores[1].isPb());
		assertEquals(5000, scores[3].getScore());
		assertFalse(scores[3].isPb());
		// Positions are 1-based: 9500 ranks below 10000 at 3, and a tie with 10000 takes its place
		// at 2.
		assertEquals(3, db.getPosition(9500, 1));
		assertEquals(2, db.getPosition(10000, 1));
		assertEquals("Ann", db.getLastName());
		// minScore gives 0 with five rows stored.
		assertEquals(0, db.minScore(1));

		for (int i = 1; i <= 100; i++)
			db.enterHighScore("Bob", 20000 + i, 1);
		// After 105 entries, table 1 holds 98 rows and its lowest is 20002. Table 2 stays empty.
		assertEquals(98, db.fetchHighScores(1).length);
		assertEquals(20002, db.minScore(1));
		assertEquals(0, db.fetchHighScores(2).length);

		db.clearScores(1);
		// Clearing leaves only the three seeded scores.
		assertEquals(3, db.fetchHighScores(1).length);
	}

	@Test
	public void messageFlagsArePerProfile() {
		Profile first = newProfile("First");
		Profile second = newProfile("Second");
		// A flag is set per profile and per id: setting 1001 for the first profile sets neither
		// 1002 nor the second profile's 1001.
		assertFalse(db.getMessageStatus(first, 1001));
		db.setMessageStatus(first, 1001);
		assertTrue(db.getMessageStatus(first, 1001));
		assertFalse(db.getMessageStatus(first, 1002));
		assertFalse(db.getMessageStatus(second, 1001));
	}
}
