/*
 * Checks that Level parses its text form, a header, bonuses and platforms split by ';', into its
 * fields, and writes an unchanged level back as the exact same text.
 */
package au.com.norlenex.abduction2.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {

	/**
	 * Bonuses are split by ']' and so are the three platforms; the header carries id 5, target
	 * height 3000, gold 30, silver 45 and platform speed 60.
	 */
	static final String LEVEL = "5,1,2,0,3000,30,45,3,60;0,-1,100.0,200.0,3,0]1,-1,150.0,400.0,0,1;"
			+ "0,1,160.0,0.0,28,30]1,7,100.0,200.0,28,30]2,8,160.0,3000.0,28,30";

	@Test
	public void levelStringIsReadAndWrittenBackTheSame() {
		Level level = new Level(LEVEL, false, false);
		assertEquals(5, level.getId());
		assertEquals(Level.RAIN, level.getWeather());
		assertEquals(Level.THEME_AUSTRALIA, level.getTheme());
		assertEquals(30, level.getGoldTime());
		assertEquals(45, level.getSilverTime());
		assertEquals(60, level.getPlatformSpeed());
		assertEquals(2, level.getBonuses().length);
		assertEquals(3, level.getPlatforms().length);
		assertEquals(3000, level.getTargetHeight(), 0.001);
		assertTrue(level.hasMovable());
		assertFalse(level.hasFans());
		// The round trip is exact, so toString must keep the field order and decimals such as
		// 100.0.
		assertEquals(LEVEL, level.toString());
	}

	@Test
	public void platformSpeedDefaultsWhenTheStringLeavesItOut() {
		// The header has eight fields, one fewer than LEVEL, so it has no platform speed, and its
		// bonus section is empty.
		Level level = new Level("1,0,0,0,2000,30,45,0;;0,8,160,900,28,30", true, false);
		assertEquals(40, level.getPlatformSpeed());
		assertEquals(0, level.getBonuses().length);
		assertEquals(900, level.getActualHeight(), 0.001);
	}
}
