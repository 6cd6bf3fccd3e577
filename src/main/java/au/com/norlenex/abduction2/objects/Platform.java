package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.GLSprite;

import java.io.Serializable;

/**
 * Platform object, (for jumping onto and bouncing off)
 * 
 * 
 */
public class Platform implements Serializable, Item {
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;

	/** Simple platform type */
	public static final int PLATFORM = 1;
	/** Bounceable type */
	public static final int TRAMPOLINE = 2;
	/** Spikes - kills you */
	public static final int SPIKES = 3;
	/** Breakable - disappears after one jump */
	public static final int BREAKABLE = 4;
	/** Fan - save your life */
	public static final int FAN = 5;
	/** Inverse Spikes - INDESTRUCTIBLE! */
	public static final int INVERSE_SPIKES = 6;
	/** Moveable platform */
	public static final int MOVEABLE = 7;
	/** Goal - WIN A LEVEL */
	public static final int GOAL = 8;
	/** Signs - Do stuff */
	public static final int SIGN_LEFT = 9;
	/** Signs - Do stuff */
	public static final int SIGN_RIGHT = 10;
	/** Moving platforms */
	public static final int MOVING_HORIZONTAL = 11;
	/**
	 * Upper bound for the editor's type wrap; it must stay equal to the highest type constant.
	 */
	public static final int MAX_PLATFORM = MOVING_HORIZONTAL;

	/** Platform ID */
	private int id;
	/** x location. */
	private float x;
	/** y location. */
	private float y;
	/** Platform width */
	private int width;
	/** Platform height */
	private int height;
	/** Type of platform */
	private int type;
	/** The image to use */
	private transient GLSprite image;
	/** bounces remaining in breakable platforms */
	private int bounceCounter = -1;
	/** movement dir */
	private float velocity = 40;
	/** alternate image */
	private transient GLSprite alternateImage;
	/** Location of the platform */
	private float currentLoc;
	/** life of the rain splash */
	private float rainsplashLife = 0;
	/** location of the rain splash */
	private float rainsplashX = -60;
	/** Should this platform crumble on next jump? */
	private boolean crumbleOverride;

	/**
	 * Constructor
	 * 
	 * @param xLoc
	 *            x location
	 * @param yLoc
	 *            y location
	 * @param width
	 *            image's width
	 * @param height
	 *            image;s height
	 * @param type
	 *            image's type
	 * @param velocity
	 *            velocity if a moving platform
	 */
	public Platform(int id, int type, float xLoc, float yLoc, int width,
			int height, int velocity) {
		this.x = xLoc;
		this.id = id;
		this.type = type;
		this.y = yLoc;
		this.width = width;
		this.height = height;
		this.currentLoc = 0;
		this.rainsplashX = -60;
		this.velocity = velocity;
		// Breakables get a single bounce; every other type keeps -1, and bounce never decrements
		// that.
		if (this.type == Platform.BREAKABLE) {
			// one jump per brick, and then it busts! (you can still bounce on
			// it!)
			bounceCounter = 1;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            platform ID
	 * @param ground
	 *            ground sprite
	 * @param xLoc
	 *            x location
	 * @param yLoc
	 *            y location
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @param type
	 *            image type
	 * @param velocity
	 *            velocity if a moving platform
	 */
	public Platform(int id, int type, GLSprite ground, float xLoc, float yLoc,
			int width, int height, int velocity) {
		this(id, type, xLoc, yLoc, width, height, velocity);
		image = ground;
	}

	/**
	 * Hashcode based on ID
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equals use id only, so platforms with the same id are interchangeable in
		// collections.
		result = prime * result + id;
		return result;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof Platform))
			return false;
		return (id == ((Platform) obj).getId());
	}

	/**
	 * get the Id
	 * 
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * get the image
	 * 
	 * @return the image
	 */
	public GLSprite getImage() {
		return image;
	}

	/**
	 * get the alternate image, or the image if there is none
	 * 
	 * @return the image
	 */
	public GLSprite getAlternateImage() {
		// Falls back to the main image, so callers get null only when both images are null.
		return alternateImage != null ? alternateImage : image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(GLSprite image) {
		this.image = image;
	}

	/**
	 * Set the alternate image
	 * 
	 * @param alternateImage
	 *            the alternate image
	 */
	public void setAlternateImage(GLSprite alternateImage) {
		this.alternateImage = alternateImage;
	}

	/**
	 * get the x location
	 * 
	 * @return the x
	 */
	public float getX() {
		return x;
	}

	/**
	 * get the type
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * set the x location
	 * 
	 * @param x
	 *            the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * get the y location
	 * 
	 * @return the y
	 */
	public float getY() {
		// offset by current loc
		return Platform.MOVEABLE == type ? y + currentLoc : y;
	}

	/**
	 * Ste the y location
	 * 
	 * @param y
	 *            the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * get the width
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * set the width
	 * 
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * get the image's height
	 * 
	 * @return the image's height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Set the image's height
	 * 
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Bounce off the platform?
	 * 
	 * @return bounce player
	 */
	public boolean bounce() {
		// just so you know, this function has two functions...
		if (bounceCounter > 0) {
			bounceCounter--;
		}
		// This both uses up a bounce and reports whether a breakable has just broken.
		// Non-breakables always return false.
		return type == Platform.BREAKABLE && bounceCounter == 0;
	}

	/**
	 * Get the y coordinate at the exact middle of the platform (used for
	 * puffy-cloud effect)
	 * 
	 * @return y coordinate at the middle of the platform
	 */
	public float getMiddleY() {
		return y;
	}

	/**
	 * Is the platform active? Breakables may be destroyed already
	 * 
	 * @return the active state
	 */
	public boolean isActive() {
		if (crumbleOverride) {
			return false;
		}
		// Breakables are inactive once their bounce is spent; crumbleOverride makes any type
		// inactive.
		return type != Platform.BREAKABLE || bounceCounter > 0;
	}

	/**
	 * Change the image to the next type - used by editor
	 */
	public void nextType() {
		type++;
		if (type > Platform.MAX_PLATFORM) {
			// Types run from PLATFORM to MAX_PLATFORM; there is no type 0 here, unlike Bonus.
			type = PLATFORM;
		}
		if (type == Platform.BREAKABLE) {
			bounceCounter = 1;
		}
	}

	/**
	 * Overridden to string method to make output text file.
	 */
	public String toString() {
		return "" + id + "," + type + "," + x + "," + y + "," + width + ","
				+ height;
	}

	/**
	 * Set the type of platform
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
		// Clamping to PLATFORM before the check only resets the counter for BREAKABLE; the stored
		// type is left unclamped, even if it is out of range.
		if ((type > Platform.MAX_PLATFORM ? PLATFORM : type) == Platform.BREAKABLE) {
			bounceCounter = 1;
		}
	}

	/**
	 * move moving platform
	 * 
	 * @param loc
	 *            loc to set
	 */
	public void setCurrentLoc(float loc) {
		this.currentLoc = loc;
		// Moveable offset is clamped to ±80, so 100 is stored as 80.
		if (currentLoc > 80) {
			currentLoc = 80;
		}
		if (currentLoc < -80) {
			currentLoc = -80;
		}
	}

	/**
	 * Update current calculations
	 * 
	 * @param elapsed
	 *            the elapsed time
	 */
	public void update(double elapsed) {
		rainsplashLife -= elapsed;
		// The rain splash is re-rolled every 0.1 s to a random x within ±20 of the platform's x.
		if (rainsplashLife <= 0) {
			recreateRainsplash();
		}
		if (this.type == Platform.MOVING_HORIZONTAL) {
			x += velocity * elapsed;
			// Horizontal movers bounce between x = 20 and x = 300; snapping x back to the bound
			// stops a long frame from leaving them outside the range.
			if (x > 300) {
				velocity = -velocity;
				x = 300;
			} else if (x < 20) {
				velocity = -velocity;
				x = 20;
			}
		}
	}

	private void recreateRainsplash() {
		rainsplashX = x - 20 + (float) (Math.random() * 40);
		rainsplashLife = 0.1f;
	}

	/**
	 * Get the position of the rain splash
	 * 
	 * @return the rainsplash x position
	 */
	public float getRainsplashX() {
		return rainsplashX;
	}

	/**
	 * @param crumbleOverride
	 *            the crumbleOverride to set
	 */
	public void setCrumbleOverride(boolean crumbleOverride) {
		this.crumbleOverride = crumbleOverride;
	}

	/**
	 * @return the crumbleOverride
	 */
	public boolean isCrumbleOverride() {
		return crumbleOverride;
	}
}
