/*
 * Folds per-level progress records into totals: cages collected, levels with any medal, and a
 * completion percentage.
 */
package au.com.norlenex.abduction2.tools;

import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.LevelDescription;

public class AbductionUtils
{
	public static int countCages(GameProgress[] progress)
	{
		int totalCages = 0;
		for (GameProgress p : progress)
			totalCages += p.getCages();
		return totalCages;
	}
	
	public static int countCompletedLevels(GameProgress[] progress)
	{
		int count = 0;
		for (GameProgress p : progress)
			if (p.getMedal() > LevelDescription.MEDAL_NONE)
				count++;
		return count;
	}
	
	/**
	 * Type 0 adds medals and cages together; type 1 counts medals alone; any other type gives 0.
	 * Example: total medals 5 and cages 4 give 9 * 0.2777778 = 2.5 for type 0 and 5 * 0.5555556 ≈
	 * 2.78 for type 1.
	 */
	public static float getPercentageComplete(GameProgress[] progress, int type)
	{
		if (type == 0)	//everything
		{
			int count = 0;
			
			for (GameProgress p : progress)
			{
				count += p.getMedal();
				count += p.getCages();
			}
			
			return 0.2777778f * count;
		}
		else if (type == 1)	//levels only
		{
			int count = 0;
			
			for (GameProgress p : progress)
				count += p.getMedal();
			
			return 0.5555556f * count;
		}
		
		return 0;
	}
}
