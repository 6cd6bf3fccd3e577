package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particle object
 * 
 * 
 */
public class Particle {
	/** Length of one sprite animation loop */
	private static final double TIMER_LOOP = 1000;
	/**
	 * Up to three extra animation frames, filled in order by addAlternateSprite.
	 */
	protected GLSprite alternateImage;
	protected GLSprite alternateImage2;
	protected GLSprite alternateImage3;
	protected GLSprite image;
	protected float progression;
	protected float x;
	protected float y;
	protected float dx;
	protected float dy;
	protected float size;
	/** Alpha value. 0=transparent, 1=solid */
	protected float alpha;
	/** Fade the bitmap? */
	protected boolean fade;
	/**
	 * Remaining life in seconds; 0 or less means the particle never expires on its own.
	 */
	protected double lifetime;
	/** Particle is alive? */
	protected boolean alive = true;
	/** Is it drawn on the fore ground or background? */
	protected boolean foreground;
	private double flipSpeed;
	private float dRot;
	private double spriteTimer = 0;

	protected float rot;
	/**
	 * Temporary Dy is an extra y velocity component that reduces over time. To
	 * use this , set temporaryDy to a value, and give dy a (smaller) starting
	 * value..
	 */
	private float temporaryDy = -200;
	private float colourR;
	private float colourG;
	private float colourB;

	/**
	 * Particle constructor, lifetime defaults to 0
	 * 
	 * @param image2D
	 *            image to use
	 * @param progression
	 *            progress up the screen
	 * @param x
	 *            x position from central axis
	 * @param y
	 *            y position from base
	 * @param dx
	 *            x velocity to move
	 * @param dy
	 *            y velocity to move
	 * @param size
	 *            size of particle
	 * @param dRot
	 *            rotation shift per second
	 * @param foreground
	 *            draw over terrain?
	 */
	public Particle(GLSprite image2D, float progression, float x, float y,
			float dx, float dy, float size, float dRot, boolean foreground) {
		// Alpha of 1 means fully opaque, which lets draw take the untinted path unless a colour is
		// set.
		this(image2D, progression, x, y, dx, dy, size, dRot, foreground, 1f);
	}

	/**
	 * Particle constructor, lifetime defaults to 0
	 * 
	 * @param image
	 *            image to use
	 * @param progression
	 *            progress up the screen
	 * @param x
	 *            x position from central axis
	 * @param y
	 *            y position from base
	 * @param dx
	 *            x velocity to move
	 * @param dy
	 *            y velocity to move
	 * @param size
	 *            size of particle
	 * @param dRot
	 *            rotation shift per second
	 * @param foreground
	 *            draw over other terrain/characters?
	 * @param alpha
	 *            alpha level
	 */
	public Particle(GLSprite image, float progression, float x, float y,
			float dx, float dy, float size, float dRot, boolean foreground,
			float alpha) {
		this.image = image;
		this.alpha = alpha;
		this.progression = progression;
		this.x = x;
		this.y = y;
		// -1 marks no colour filter; draw checks colourR against -1 to pick the untinted path.
		colourR = -1;
		// The field initialiser of -200 is overwritten here, so a particle gets no extra y
		// velocity unless setTemporaryDy is called.
		temporaryDy = 0;
		colourG = -1;
		colourB = -1;
		this.lifetime = 0;
		this.size = size;
		this.dx = dx;
		this.dy = dy;
		this.foreground = foreground;
		rot = 0;
		this.dRot = dRot;
	}

	/**
	 * Set current progression level up the screen
	 * 
	 * @param progression
	 *            level of progression.
	 */
	public void setProgression(float progression) {
		this.progression = progression;
	}

	/**
	 * Get the image
	 * 
	 * @return the image
	 */
	public GLSprite getImage() {
		if (alternateImage3 != null) {
			// With three alternates the 0 to 1000 timer is split into quarters: for example, 600
			// gives alternateImage2.
			if (spriteTimer > 750) {
				return alternateImage3;
			} else if (spriteTimer > 500) {
				return alternateImage2;
			} else if (spriteTimer > 250) {
				return alternateImage;
			}
		} else if (alternateImage != null) {
			// With a single alternate, the base image shows for the first half of the timer and
			// the alternate for the second.
			if (spriteTimer > 500) {
				return alternateImage;
			}
		}
		return image;
	}

	/**
	 * Get progression up the screen
	 * 
	 * @return the progression level
	 */
	public float getProgression() {
		return progression;
	}

	/**
	 * Get x position
	 * 
	 * @return the x position from the central axis.
	 */
	public float getX() {
		return x;
	}

	/**
	 * Get y position
	 * 
	 * @return the y position from the base.
	 */
	public float getY() {
		return y;
	}

	/**
	 * Get x velocity
	 * 
	 * @return the x velocity
	 */
	public float getdX() {
		return dx;
	}

	/**
	 * Get y velocity
	 * 
	 * @return the y velocity
	 */
	public float getdY() {
		return dy;
	}

	/**
	 * Get the particle's size
	 * 
	 * @return size
	 */
	public float getSize() {
		return size;
	}

	/**
	 * Is it drawn on the fore ground?
	 * 
	 * @return is it drawn over the terrain?
	 */
	public boolean isForeground() {
		return foreground;
	}

	/**
	 * Set x position
	 * 
	 * @param x
	 *            the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Set y position
	 * 
	 * @param y
	 *            the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Set colour filter
	 * 
	 * @param red
	 *            the red value between 0 and 1
	 * @param green
	 *            the green value between 0 and 1
	 * @param blue
	 *            the blue value between 0 and 1
	 */
	public void setColour(float red, float green, float blue) {
		this.colourR = red;
		this.colourG = green;
		this.colourB = blue;
	}

	/**
	 * Update calculations
	 * 
	 * @param elapsed
	 *            elapsed time
	 */
	public void update(double elapsed) {
		if (alive) {
			// Decrease lifetime
			if (lifetime > 0) {
				lifetime -= elapsed;
				if (lifetime <= 0) {
					alive = false;
					return;
				} else if (lifetime < 1.5 && fade) {
					alpha -= 1 * elapsed;
					if (alpha < 0) {
						alpha = 0;
					}
				}
			}
			if (alternateImage != null) {
				// Toggle image to facilitate animation
				spriteTimer += flipSpeed * elapsed;
				// Each wrap of the 1000-unit timer also turns the sprite 180 degrees, so each
				// animation loop comes out mirrored.
				if (spriteTimer > TIMER_LOOP) {
					spriteTimer -= TIMER_LOOP;
					rot += 180;
				}
			}
			x += dx * elapsed;
			// Any extra dY?
			if (temporaryDy > dy) {
				y += temporaryDy * elapsed;
				temporaryDy -= 100 * elapsed;
			} else {
				y += dy * elapsed;
			}
			rot += dRot * elapsed;
			// Only wraps upward; a negative dRot lets rot fall below zero without limit.
			if (rot > 360) {
				rot -= 360;
			}
		}

	}

	/**
	 * Get rotation angle
	 * 
	 * @return rot
	 */
	public float getRot() {
		return rot;
	}

	/**
	 * Add an alternate sprite to the particle to facilitate animation
	 * 
	 * @param particleSprite
	 *            the sprite to add
	 * @param flipTimer
	 *            the timer that should pass before flicking sprites
	 */
	public void addAlternateSprite(GLSprite particleSprite, float flipTimer) {
		if (alternateImage2 != null) {
			alternateImage3 = particleSprite;
		} else if (alternateImage != null) {
			alternateImage2 = particleSprite;
		} else {
			alternateImage = particleSprite;
		}
		flipSpeed = flipTimer;
		// A random start phase keeps particles created together from animating in step.
		spriteTimer = Math.random() * TIMER_LOOP;
	}

	/**
	 * Draw the particle at the specified location
	 * 
	 * @param parent
	 *            the parent opengl class
	 * @param gl
	 *            Gl10 interface
	 * @param threeD
	 *            drawing in 3D
	 */
	public void draw(AndroidGLGame parent, GL10 gl, boolean threeD) {
		if (alive) {
			// The tinted path sets the GL colour and must restore white afterwards, or every later
			// sprite is tinted too. It uses the shorter drawSprite overload, without the 3D or
			// layer arguments.
			if (alpha != 1 || colourR != -1) {
				// With no colour filter (-1) the sprite keeps its own colours.
				if (colourR == -1)
					gl.glColor4f(1, 1, 1, alpha);
				else
					gl.glColor4f(colourR, colourG, colourB, alpha);
				parent.drawSprite(gl, getImage(), x, AndroidGLGame.MIDDLE, y,
						AndroidGLGame.MIDDLE, rot, size, size);
				gl.glColor4f(1, 1, 1, 1);
			} else {
				parent.drawSprite(gl, getImage(), x, AndroidGLGame.MIDDLE, y,
						AndroidGLGame.MIDDLE, rot, size, size, false, false,
						threeD, foreground ? 5 : 2);
			}
		}
	}

	/**
	 * Set the partical's alive status
	 * 
	 * @param alive
	 *            alive status
	 */
	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	/**
	 * Get the particle's alive status
	 * 
	 * @return alive status
	 */
	public boolean isAlive() {
		return alive;
	}

	/**
	 * Set the lifetime of the partial. Partial will die after the lifetime has
	 * passed, in seconds.
	 * 
	 * @param lifetime
	 *            lifetime to set
	 */
	public void setLifetime(float lifetime) {
		this.lifetime = lifetime;
	}

	/**
	 * Reset the particle to the x and y, using the lifetime
	 * 
	 * @param x
	 *            the x to set
	 * @param y
	 *            the y to set
	 * @param lifetime
	 *            the particle's lifetime
	 * @param resetAlpha
	 *            should alpha be reset?
	 * @param alpha
	 *            alpha to reset to
	 */
	public void reset(float x, float y, double lifetime, boolean resetAlpha,
			float alpha) {
		this.lifetime = lifetime;
		// Lifetime is set before the shared reset. Resetting does not clear temporaryDy,
		// spriteTimer or rot.
		this.reset(x, y, resetAlpha, alpha);
	}

	/**
	 * Reset the particle to the x and y
	 * 
	 * @param x
	 *            the x to set
	 * @param y
	 *            the y to set
	 * @param resetAlpha
	 *            should alpha be reset?
	 * @param alpha
	 *            alpha to reset to
	 */
	public void reset(float x, float y, boolean resetAlpha, float alpha) {
		this.x = x;
		this.y = y;
		if (resetAlpha) {
			this.alpha = alpha;
		}
		alive = true;
	}

	/**
	 * Get the sprite timer
	 * 
	 * @return the spriteTimer
	 */
	public double getSTimer() {
		return spriteTimer;
	}

	/**
	 * Fade the particle?
	 * 
	 * @param fade
	 *            flag to indicate to fade the particle
	 */
	public void setFade(boolean fade) {
		this.fade = fade;
	}

	/**
	 * Get the particle's lifetime.
	 * 
	 * @return the lifetime
	 */
	public double getLifetime() {
		return lifetime;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(GLSprite image) {
		this.image = image;
	}

	/**
	 * Set an additional, temporary y velocity
	 * 
	 * @param temporaryDy
	 *            the velocity to add
	 */
	public void setTemporaryDy(float temporaryDy) {
		this.temporaryDy = temporaryDy;
	}

	public float getTemporaryDy() {
		return temporaryDy;
	}
}
