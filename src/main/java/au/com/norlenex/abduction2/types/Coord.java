package au.com.norlenex.abduction2.types;

/**
 * A point on the player's path, and whether the player faced left there.
 */
public class Coord {

	public float x;
	public float y;
	public boolean flipped;

	public Coord(float x, float y, boolean flipped) {
		reset(x, y, flipped);
	}

	/**
	 * Overwrites all three fields, so an existing Coord can stand for a new point.
	 */
	public void reset(float x, float y, boolean flipped) {
		this.x = x;
		this.y = y;
		this.flipped = flipped;
	}
}
