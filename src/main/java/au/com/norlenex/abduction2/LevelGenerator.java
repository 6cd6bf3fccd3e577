package au.com.norlenex.abduction2;

import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.PowerUp;

/**
 * Makes the levels of the classic, quick and kids games from the parameters their menus pass, in
 * Level's string format: platforms from the bottom up to the goal at the level's height, their gaps
 * growing with the difficulty from fromDifficulty to toDifficulty but always within a regular
 * bounce, their types and the bonuses chosen by the frequencies.
 */
public class LevelGenerator {

	private static final int BASE_GAP = 60;
	private static final int GAP_PER_DIFFICULTY = 9;
	/** A regular bounce lifts the player about 200. */
	private static final int MAX_GAP = 180;
	private static final int MIN_X = 40;
	private static final int MAX_X = 280;
	/** A fan stands beside its platform, this far across. */
	private static final int FAN_SPACING = 120;
	private static final int BONUS_HEIGHT = 40;
	private static final int BOMB_HEIGHT = 250;
	/** No bombs fall on the first climb. */
	private static final int SAFE_START = 1000;
	private static final int[] POWER_UPS = { PowerUp.TYPE_HIGHJUMP, PowerUp.TYPE_SLOWMO, PowerUp.TYPE_PARACHUTE,
			PowerUp.TYPE_CRUMBLE };

	/**
	 * Bonus and bomb frequencies are percentages of the platforms, the platform frequencies
	 * shares of them. Every bonus of the cow pie game (type 4) is a pie.
	 */
	public static String generate(int type, int world, int weather, int speed, int fromDifficulty,
			int toDifficulty, int height, int bombFrequency, int bonusFrequency, float trampolineFrequency,
			float breakableFrequency, float fanFrequency, float movingFrequency) {
		StringBuffer bonuses = new StringBuffer();
		StringBuffer platforms = new StringBuffer();
		int platformId = 0;
		int bonusId = 0;

		// The difficulty is interpolated with integer division. From 2 to 10 over 5000, the gap is
		// 60 + 9 × 2 = 78 at the bottom and 60 + 9 × 6 = 114 at 2500. From difficulty 14 upward,
		// 60 + 9 × 14 = 186 is capped at 180.
		for (int y = 0; y < height; y += Math.min(MAX_GAP, BASE_GAP + GAP_PER_DIFFICULTY
				* (fromDifficulty + (toDifficulty - fromDifficulty) * y / height))) {
			int x = MIN_X + (int) (Math.random() * (MAX_X - MIN_X));
			float choice = (float) Math.random();
			int platformType = Platform.PLATFORM;
			// Each frequency is subtracted in turn from one random number, so each is a share of
			// the platforms. The y > 0 tests keep the bottom platform plain.
			if (y > 0 && (choice -= trampolineFrequency) < 0) {
				platformType = Platform.TRAMPOLINE;
			} else if (y > 0 && (choice -= breakableFrequency) < 0) {
				platformType = Platform.BREAKABLE;
			} else if (y > 0 && (choice -= movingFrequency) < 0) {
				platformType = Platform.MOVING_HORIZONTAL;
			}
			platform(platforms, platformId++, platformType, x, y);
			if (y > 0 && Math.random() < fanFrequency) {
				// The fan is placed on the side nearer the middle, so it stays on the 320-wide
				// canvas.
				platform(platforms, platformId++, Platform.FAN, x < 160 ? x + FAN_SPACING : x - FAN_SPACING, y);
			}

			if (y > 0 && Math.random() * 100 < bonusFrequency) {
				int powerUp = type == 4 ? PowerUp.TYPE_PIE : POWER_UPS[(int) (Math.random() * POWER_UPS.length)];
				bonus(bonuses, bonusId++, x, y + BONUS_HEIGHT, Bonus.TYPE_POWER_UP, powerUp);
			}
			if (y > SAFE_START && Math.random() * 100 < bombFrequency) {
				// A bomb is mirrored across the middle from its platform: x = 100 puts it at 220.
				bonus(bonuses, bonusId++, MAX_X + MIN_X - x, y + BOMB_HEIGHT, Bonus.TYPE_BOMB, 0);
			}
		}
		// The goal takes the next id and sits at the full height, whatever gap the last step left.
		platform(platforms, platformId, Platform.GOAL, 160, height);

		return "0," + weather + "," + world + ",0," + height + ",0,0,0," + speed + ";" + bonuses + ";" + platforms;
	}

	/**
	 * Heights are written as whole numbers: the quick game's levels read them as ints.
	 */
	private static void platform(StringBuffer platforms, int id, int type, int x, int y) {
		if (platforms.length() > 0) {
			platforms.append("]");
		}
		platforms.append(id + "," + type + "," + x + "," + y + ",28,30");
	}

	private static void bonus(StringBuffer bonuses, int id, int x, int y, int type, int subType) {
		if (bonuses.length() > 0) {
			bonuses.append("]");
		}
		bonuses.append(id + ",-1," + x + "," + y + "," + type + "," + subType);
	}
}
