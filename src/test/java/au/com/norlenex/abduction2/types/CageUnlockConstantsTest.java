/*
 * Checks CageUnlockConstants. getUnlock picks a reward from an int array and the profile's owned
 * unlockables, and getAllUnlocks returns a list sized by a single count. A profile is added
 * through DbAdaptor so that owned items come from the real stored list.
 */
package au.com.norlenex.abduction2.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CageUnlockConstantsTest {

	@Test
	public void rewardIsTheFirstReachedOneTheProfileDoesNotOwn() {
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication()).open();
		db.addProfile(new Profile(0, "Player", 0, true));
		Profile p = db.getActiveProfile();

		// With input {1, 12} and nothing owned the reward is Headphones. Once that is submitted as
		// owned, the same input gives Bunny Tail.
		Unlockable first = CageUnlockConstants.getUnlock(new int[] { 1, 12 }, db.getUnlockablesList(p));
		assertEquals("Headphones", first.getDescription());
		db.submitUnlockable(p, first.getId());
		assertEquals("Bunny Tail", CageUnlockConstants.getUnlock(new int[] { 1, 12 }, db.getUnlockablesList(p))
				.getDescription());
		db.close();

		// With nothing owned, {0, 12} and {1, 3} both give no reward.
		assertNull(CageUnlockConstants.getUnlock(new int[] { 0, 12 }, new Vector<Unlockable>()));
		assertNull(CageUnlockConstants.getUnlock(new int[] { 1, 3 }, new Vector<Unlockable>()));
		// Counts of 11, 125 and 0 give 3, 37 and 0 unlocks.
		assertEquals(3, CageUnlockConstants.getAllUnlocks(11).length);
		assertEquals(37, CageUnlockConstants.getAllUnlocks(125).length);
		assertEquals(0, CageUnlockConstants.getAllUnlocks(0).length);
	}
}
