package au.com.norlenex.abduction2.objects;

/**
 * A puff of dust kicked up behind the buffalo on the world map. It rises, grows and fades over one
 * second; the phase staggers the first puffs.
 */
public class Dust {

	private static final float LIFETIME = 1;
	private static final float RISE_SPEED = 10;

	private float x;
	private float y;
	private float life;

	public Dust(float x, float y, float phase) {
		this.x = x;
		this.y = y;
		// Starting life at the phase leaves the puff partly spent. A phase of 0.5 starts it at
		// scale 1 and alpha 0.5.
		this.life = phase;
	}

	/**
	 * Returns true once the puff is spent, so the caller can place it behind the buffalo again.
	 */
	public boolean update(float elapsed) {
		life += elapsed;
		y += RISE_SPEED * elapsed;
		return life >= LIFETIME;
	}

	public void reset(float x, int y) {
		this.x = x;
		this.y = y;
		life = 0;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getScale() {
		return 0.5f + life / LIFETIME;
	}

	public float getAlpha() {
		// Held at 0 past LIFETIME, so the alpha never goes negative.
		return life < LIFETIME ? 1 - life / LIFETIME : 0;
	}
}
