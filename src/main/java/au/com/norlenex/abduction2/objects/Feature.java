package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.GLSprite;

/**
 * Features are images that are on the background or foreground to provide
 * interest.
 * 
 * 
 */
public class Feature {
	/** progression up the screen */
	float progression;
	/** Starting x position */
	float startX;
	/** Starting y position */
	float startY;
	/** Starting scale */
	float startScale;
	/** x velocity */
	float xVel;
	/** y velocity */
	float yVel;
	/** Scale velocity */
	float scaleVel;
	/** Is it on the foreground, or background? */
	boolean foreground;
	/** Is it started? */
	private boolean started;
	/**
	 * Current position and scale, advanced from the start values by update once the feature has
	 * started.
	 */
	float curX;
	float curY;
	float curScale;
	/** Sound to use if a feature starts */
	int sound;
	/**
	 * Screen height at which the feature starts; it is compared against currentHeight in update.
	 */
	int start;

	/**
	 * Image to use
	 */
	GLSprite image;

	/**
	 * Feature constructor
	 * 
	 * @param image
	 *            the image to use
	 * @param start
	 *            the initial level that the feature is created
	 * @param startX
	 *            initial x
	 * @param startY
	 *            initial y
	 * @param startScale
	 *            initial scale
	 * @param xVel
	 *            x velocity, diagonal is good.
	 * @param yVel
	 *            y velocity, generally fast as the screen moves quickly (don't
	 *            use)
	 * @param scaleVel
	 *            scale velocity, generally the object gets bigger with
	 *            perspective
	 * @param foreground
	 *            drawn on top of or below clouds?
	 * @param sound
	 *            sound to use when feature is created
	 */
	public Feature(GLSprite image, int start, float startX, float startY,
			float startScale, float xVel, float yVel, float scaleVel,
			boolean foreground, int sound) {
		this.image = image;
		this.start = start;
		this.startX = startX;
		this.startY = startY;
		this.startScale = startScale;
		this.xVel = xVel;
		this.yVel = yVel;
		this.scaleVel = scaleVel;
		this.foreground = foreground;
		this.started = false;
		this.curX = startX;
		this.curY = startY;
		this.curScale = startScale;
		this.sound = sound;
	}

	/**
	 * Get the image to draw
	 * 
	 * @return the image to draw
	 */
	public GLSprite getImage() {
		return image;
	}

	/**
	 * Get the starting level (anchored to base height)
	 * 
	 * @return the starting level of the feature image, given as a number
	 *         relative to base height (y coordinate is the absolute position,
	 *         the starting level is the "initial start point")
	 */
	public int getStart() {
		return start;
	}

	/**
	 * Is it drawn over or under clouds?
	 * 
	 * @return drawn over or under clouds?
	 */
	public boolean isForeground() {
		return foreground;
	}

	/**
	 * Update calculations
	 * 
	 * @param currentHeight
	 *            the current top of the screen
	 * @param elapsed
	 *            the elapsed time
	 * @return the sound to play if a feature starts
	 */
	public int update(float currentHeight, double elapsed) {
		// The start frame only reports the sound; movement begins on the next call. The sound is
		// returned once, since started never resets.
		if (!started && currentHeight >= start) {
			started = true;
			return sound;
		} else if (started) {
			// movement!
			curX += xVel * elapsed;
			curY += yVel * elapsed;
			curScale += scaleVel * elapsed;
			// Dont get too out of control. Scale only has an upper clamp at 1.5; a negative
			// scaleVel can shrink it below zero.
			if (curScale > 1.5f) {
				curScale = 1.5f;
			}
		}
		return -1;
	}

	/**
	 * Get the scale
	 * 
	 * @return the current scale of the feature
	 */
	public float getScale() {
		return curScale;
	}

	/**
	 * Get the x
	 * 
	 * @return the current x of the feature
	 */
	public float getX() {
		return curX;
	}

	/**
	 * get the y
	 * 
	 * @return the current y of the feature
	 */
	public float getY() {
		return curY;
	}
}
