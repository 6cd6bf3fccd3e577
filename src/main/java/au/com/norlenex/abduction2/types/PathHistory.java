/*
 * Keeps the most recent positions in a ring of 201 slots, reusing Coord objects once they are
 * filled; add writes at curIndex and advances it, wrapping to 0.
 */
package au.com.norlenex.abduction2.types;

public class PathHistory
{
	public static final int MAX_HISTORY = 200;

	Coord coords[] = new Coord[MAX_HISTORY + 1];

	int curIndex = 0;

	public PathHistory()
	{

	}

	public void add(float x, float y, boolean flip)
	{
		
		if (coords[curIndex] == null)
		{
			coords[curIndex] = new Coord(x, y, flip);
		}
		else
		{
			coords[curIndex].reset(x, y, flip);
		}

		curIndex++;
		if (curIndex > MAX_HISTORY)
		{
			curIndex = 0;
		}
	}

	/**
	 * Gets the coordinate this many from the end of history
	 */
	public Coord getFromHistory(int offset)
	{
		// Offset 1 is the latest add; for example, curIndex 0 after a wrap gives slot 200.
		int index = curIndex - offset;
		if (index < 0)
		{
			index += MAX_HISTORY + 1;
		}
		return coords[index];
	}
}
