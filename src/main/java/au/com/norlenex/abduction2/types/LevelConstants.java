package au.com.norlenex.abduction2.types;

/**
 * The level sets of the adventure (type 0) and classic (type 1) modes, indexed by world number,
 * which is also the theme of the world's levels. Sixty levels in each mode. Sets open in world
 * order: only the first set's first level starts unlocked, each level opens the next of its set,
 * and the last level of a set opens the next set. The last levels, and the second levels of some
 * classic sets, reward a character.
 */
public class LevelConstants
{
	private static final String[] NAMES = { "China", "Nepal", "Australia", "Egypt", "USA", "India", "Scotland", "Peru",
			"Netherlands", "Fiji", "Greenland", "Ocean Floor", "Indonesia", "Japan" };

	private static final int[] WEATHERS = { Level.LEAVES, Level.SNOW, Level.CLEAR, Level.SANDSTORM, Level.RAIN,
			Level.CLEAR, Level.STORM, Level.FOG, Level.RAIN, Level.CLEAR, Level.SNOW, Level.UNDERWATER, Level.VOLCANO,
			Level.BLOSSOM };

	/** Pin positions on the 1024x756 world map, from its bottom left. */
	private static final float[][] PINS = { { 842, 546 }, { 759, 496 }, { 941, 235 }, { 600, 504 }, { 219, 563 },
			{ 734, 466 }, { 498, 619 }, { 307, 323 }, { 526, 596 }, { 1000, 302 }, { 398, 680 }, { 412, 420 },
			{ 811, 353 }, { 904, 525 } };

	/** The first sets have a fifth level, so that each mode has sixty. */
	private static final int LONG_SETS = 4;

	private static final int CLASSIC_SECOND_LEVEL_REWARDS = 9;

	/**
	 * A new array of new level sets on every call, for the caller to unlock and fill in.
	 */
	public static LevelSet[] getLevelSet(int type)
	{
		LevelSet[] sets = new LevelSet[NAMES.length];
		for (int world = 0; world < NAMES.length; world++)
		{
			// Worlds 0 to 3 get five levels and the other ten get four: 4 x 5 + 10 x 4 = 60.
			LevelDescription[] levels = new LevelDescription[world < LONG_SETS ? 5 : 4];
			for (int sub = 0; sub < levels.length; sub++)
			{
				String name = NAMES[world] + " " + (sub + 1);
				// Example: world 4, level index 2 gives 1 + 6 / 3 = 3 stars, capped at 5.
				int stars = Math.min(5, 1 + (world + sub) / 3);
				if (type == 0)
				{
					levels[sub] = new LevelDescription(name, world, sub, stars);
				}
				else
				{
					// Example: world 6 starts at difficulty 5. Its level index 2 climbs to min(14,
					// 5 + 3 + 2) = 10, with height 2000 + 250 x 8 = 4000.
					int fromDifficulty = 2 + world / 2;
					levels[sub] = new LevelDescription(name, world, sub, WEATHERS[world], stars,
							2000 + 250 * (world + sub), fromDifficulty, Math.min(14, fromDifficulty + 3 + sub), 10,
							world < 3 ? 0 : 4 + world / 2, 0.1f, world < 2 ? 0 : 0.1f, world < 5 ? 0 : 0.05f,
							world < 8 ? 0 : 0.05f);
				}
			}

			// Reward ids never overlap. Adventure worlds take UNLOCK_CONSTANT + 1 to + 14 and
			// classic worlds + 15 to + 28. Classic second levels take + 29 to + 37.
			int lastLevelReward = Character.UNLOCK_CONSTANT + 1 + world + type * NAMES.length;
			// The final world has no next set to open, so its last level gives only the character.
			if (world + 1 < NAMES.length)
			{
				levels[levels.length - 1].setUnlocks(new Unlockable[] {
						new Unlockable(1, world + 1, 0, NAMES[world + 1]), characterReward(lastLevelReward) });
			}
			else
			{
				levels[levels.length - 1].setUnlocks(new Unlockable[] { characterReward(lastLevelReward) });
			}
			// Only classic worlds 0 to 8 reward a character on their second level.
			if (type == 1 && world < CLASSIC_SECOND_LEVEL_REWARDS)
			{
				levels[1].setUnlocks(new Unlockable[] { characterReward(Character.UNLOCK_CONSTANT + 1
						+ 2 * NAMES.length + world) });
			}
			sets[world] = new LevelSet(PINS[world][0], PINS[world][1], levels);
		}
		sets[0].setLocked(false);
		sets[0].getLevels()[0].setLocked(false);
		return sets;
	}

	private static Unlockable characterReward(int id)
	{
		String name = new Character(id).getName();
		// Capitalises the name's first letter, so "fez" becomes "Fez".
		return new Unlockable(3, id, 0, name.substring(0, 1).toUpperCase() + name.substring(1));
	}
}
