package au.com.norlenex.abduction2.types;

/**
 * A circle drifting behind a menu: it fades in and out over a life that grows with its size, and
 * is either light or dark.
 */
public class MenuBackground {

	/**
	 * Lifetime in seconds is scale times this: a circle of scale 0.2 lives 10 s.
	 */
	private static final float SECONDS_PER_SCALE = 50;
	private static final float MAX_ALPHA = 0.4f;
	private static final float DRIFT_SPEED = 4;

	private float x;
	private float y;
	private float alpha;
	private float scale;
	private float age;
	private boolean dark;

	public MenuBackground(float x, float y, float alpha, float scale, float age) {
		this.alpha = alpha;
		this.age = age;
		setPlace(x, y, scale);
	}

	/**
	 * Returns true once the circle has faded out.
	 */
	public boolean update(float elapsed) {
		float lifetime = scale * SECONDS_PER_SCALE;
		age += elapsed;
		y += DRIFT_SPEED * elapsed;
		// Alpha follows half a sine wave, from 0 at birth up to MAX_ALPHA at half its life and
		// back to 0. With a 10 s life it peaks at 0.4 at 5 s.
		alpha = age < lifetime ? MAX_ALPHA * (float) Math.sin(Math.PI * age / lifetime) : 0;
		return age >= lifetime;
	}

	public void reset(float x, float y, float scale) {
		age = 0;
		alpha = 0;
		setPlace(x, y, scale);
	}

	private void setPlace(float x, float y, float scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		// Light or dark is drawn afresh on every placing, so a reset circle may change shade.
		dark = Math.random() < 0.5;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getScale() {
		return scale;
	}

	public float getAlpha() {
		return alpha;
	}

	public boolean isDark() {
		return dark;
	}
}
