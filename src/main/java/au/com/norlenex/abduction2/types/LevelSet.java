/*
 * Groups the level descriptions of one world with a position used for distance checks and an
 * optional sprite. checkComplete scans the levels to set three summary flags, which
 * getCompleteness then counts. checkComplete must therefore run after medals or rescues change.
 */
package au.com.norlenex.abduction2.types;

import au.com.norlenex.abduction2.framework.GLSprite;

public class LevelSet
{

	float x;

	float y;

	LevelDescription[] levels;

	boolean locked;

	boolean allGold = false;

	boolean allCages = false;

	boolean allComplete = false;

	transient GLSprite image;

	public LevelSet(float x, float y, LevelDescription[] levels)
	{
		this.x = x;
		this.y = y;
		this.levels = levels;
		locked = true;
	}

	public void setImage(GLSprite image)
	{
		this.image = image;
	}

	public GLSprite getImage()
	{
		return image;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public float getX()
	{
		return x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public double getDistanceFrom(float x2, float y2)
	{
		double xDiff = Math.abs(x2 - this.x);
		double yDiff = Math.abs(y2 - this.y);
		return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}

	/**
	 * Treats the set as new while its second level is still locked; this needs at least two
	 * levels.
	 */
	public boolean hasNew()
	{
		return levels[1].isLocked();
	}

	public LevelDescription[] getLevels()
	{
		return levels;
	}

	public void setLocked(boolean b)
	{
		locked = b;
	}

	public int getCompleteness()
	{
		return (allGold ? 1 : 0) + (allComplete ? 1 : 0) + (allCages ? 1 : 0);
	}

	/**
	 * With an empty levels array, all three flags stay true. A level counts toward allCages only
	 * with exactly 3 rescues.
	 */
	public void checkComplete()
	{
		allGold = true;
		allCages = true;
		allComplete = true;
		for (LevelDescription l : levels)
		{
			if (l.getMedal() != LevelDescription.MEDAL_GOLD)
			{
				allGold = false;
			}
			if (l.getMedal() == LevelDescription.MEDAL_NONE)
			{
				allComplete = false;
			}
			if (l.getRescues() != 3)
			{
				allCages = false;
			}
		}
	}

}
