/*
 * Records one level's player progress (medal, stars, rescues, completed and locked flags) together
 * with the parameters it was declared with: world, sub-level, weather, height, a difficulty range
 * and per-feature frequencies. Both constructors start a level locked and uncompleted, with no
 * medal, no rescues, and limits of 3 stars and 3 rescues. Only the longer constructor fills in the
 * generation parameters; the shorter one leaves them at zero. Progress is changed afterwards
 * through the setters.
 */
package au.com.norlenex.abduction2.types;

public class LevelDescription
{
	/**
	 * Medal values rise from NONE to GOLD, so a higher number is a better medal; LevelSet compares
	 * against GOLD and NONE.
	 */
	public static final int MEDAL_NONE=0;
	
	public static final int MEDAL_BRONZE=1;
	
	public static final int MEDAL_SILVER=2;
	
	public static final int MEDAL_GOLD=3;
	
	/**
	 * These fields are package-private, so other classes in this package can read them without the
	 * getters.
	 */
	int world;

	int subLevel;

	String name;

	int maxStars;

	int maxRescues;

	int stars;

	boolean completed;

	boolean locked;

	int medal = MEDAL_NONE;

	int rescues;

	Unlockable[] unlocks;

	int weather;
	
	int fromDifficulty;
	
	int toDifficulty;
	
	int bonusFrequency;

	int bombFrequency;
	
	int height;
	
	float fanFrequency;
	
	float movingFrequency;
	
	float breakableFrequency;
	
	float trampolineFrequency;
	
	public float getFanFrequency()
	{
		return fanFrequency;
	}

	public float getTrampolineFrequency()
	{
		return trampolineFrequency;
	}

	public float getBreakableFrequency()
	{
		return breakableFrequency;
	}

	public float getMovingFrequency()
	{
		return movingFrequency;
	}

	public Unlockable[] getUnlocks()
	{
		return unlocks;
	}

	public void setUnlocks(Unlockable[] unlocks)
	{
		this.unlocks = unlocks;
	}

	public int getWorld()
	{
		return world;
	}

	public int getSubLevel()
	{
		return subLevel;
	}

	public int getMedal()
	{
		return medal;
	}

	public void setMedal(int medal)
	{
		this.medal = medal;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getStars()
	{
		return stars;
	}

	public void setStars(int stars)
	{
		this.stars = stars;
	}

	public int getMaxStars()
	{
		return maxStars;
	}

	public void setMaxStars(int maxStars)
	{
		this.maxStars = maxStars;
	}

	public int getRescues()
	{
		return rescues;
	}

	public void setRescues(int rescues)
	{
		this.rescues = rescues;
	}

	public int getMaxRescues()
	{
		return maxRescues;
	}

	public void setMaxRescues(int maxRescues)
	{
		this.maxRescues = maxRescues;
	}
	
	
	/**
	 * stars comes from the caller, but rescues always starts at 0 and must be raised with
	 * setRescues.
	 */
	public LevelDescription(String name, int world, int subLevel, int stars)
	{
		this.name = name;
		
		this.world = world;
		this.subLevel = subLevel;
		maxStars = 3;
		maxRescues = 3;
		this.stars = stars;
		rescues = 0;
		medal = MEDAL_NONE;
		completed = false;
		locked = true;
	}
	
	/**
	 * The frequency arguments come in the order trampoline, breakable, fan, moving, which differs
	 * from the order the fields are declared in.
	 */
	public LevelDescription(String name, int world, int subLevel, int weather, int stars, int height, int fromDifficulty,
			int toDifficulty, int bonusFrequency, int bombFrequency, float trampolineFrequency,
			float breakableFrequency, float fanFrequency, float movingFrequency)
	{
		this.name = name;
		this.weather=weather;
		this.world = world;
		this.subLevel = subLevel;
		maxStars = 3;
		maxRescues = 3;
		this.stars = stars;
		rescues = 0;
		medal = MEDAL_NONE;
		completed = false;
		locked = true;
		this.fromDifficulty=fromDifficulty;
		this.toDifficulty=toDifficulty;
		this.bonusFrequency=bonusFrequency;
		this.bombFrequency=bombFrequency;
		this.fanFrequency=fanFrequency;
		this.movingFrequency=movingFrequency;
		this.breakableFrequency=breakableFrequency;
		this.trampolineFrequency=trampolineFrequency;
		this.height=height;
	}

	public int getFromDifficulty()
	{
		return fromDifficulty;
	}

	public int getToDifficulty()
	{
		return toDifficulty;
	}

	public int getBombFrequency()
	{
		return bombFrequency;
	}

	public int getBonusFrequency()
	{
		return bonusFrequency;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWeather()
	{
		return weather;
	}
	
	
}
