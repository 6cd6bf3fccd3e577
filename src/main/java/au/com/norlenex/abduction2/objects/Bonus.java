package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Bonuses are accessories to the game. Bombs ruin friends, stars provide
 * points and power ups act as power ups.
 * 
 * 
 */
public class Bonus implements Serializable, Item {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;
	/** Power Up bonus type */
	public static final int TYPE_POWER_UP = 0;
	/** Bomb bonus type */
	public static final int TYPE_BOMB = 1;
	/** Star bonus type */
	public static final int TYPE_STAR = 2;
	/** Friend added (from replay) bonus type */
	public static final int TYPE_FRIEND = 3;
	/** rocket bonus type */
	public static final int TYPE_ROCKET = 4;
	/**
	 * Bombs fall at 50 units per second once started; update multiplies by elapsed, so elapsed is
	 * treated as seconds.
	 */
	private static final double BOMB_VEL = -50;

	/** Bonus ID */
	private int id;
	/** Sound to use when creating bonus */
	private int sound;
	/** x location */
	private float x;
	/** y location */
	private float y;
	/** Type of bonus */
	private int type;
	/** Sub type of bonus - power-up type */
	private int subType;
	/** Half height of the bonus */
	private float halfHeight;
	/** Half width of the bonus */
	private float halfWidth;
	/** Current swing rotation of the bonus (bombs) */
	private float swingRot = 0;
	/** Used to alter the position of the extra sprite image */
	private float mSubOffset = 0;
	/** Direction that the sub offset should go */
	private boolean mSubOffsetDir = true;
	/** Direction of the swing */
	private boolean swingRight = true;
	/** The starting buffer below the bonus at which it starts */
	private static final int START_BUFFER = 700;
	/** Currently active? */
	private boolean active = true;
	/** Started? */
	private boolean started = false;
	/** How long ago the last bubble effect was produced */
	private float lastBubble = 0;

	/**
	 * The image to use
	 */
	private transient GLSprite image;

	/** Alternate sprite to draw */
	private transient GLSprite subSprite;

	/**
	 * Editor/loader constructor: no sprite is set here, so setImage must be called before draw or
	 * collision checks, otherwise halfWidth and halfHeight stay 0 and image is null.
	 */
	public Bonus(int id, int sound, float xLoc, float yLoc, int type,
			int subtype) {
		this.id = id;
		this.sound = sound;
		this.subType = subtype;
		this.x = xLoc;
		this.y = yLoc;
		this.type = type;
		this.active = true;
		this.started = false;

	}

	/**
	 * Constuctor
	 * 
	 * @param id
	 *            Bonus ID
	 * @param glSprite
	 *            The image to use
	 * @param sound
	 *            The sound to use
	 * @param type
	 *            the type of bonus to display
	 */
	public Bonus(int id, GLSprite glSprite, int sound, float xLoc, float yLoc,
			int type) {
		// The sprite is set through setImage, which also sizes the hit area from it.
		this.id = id;
		this.sound = sound;
		setImage(glSprite);
		this.x = xLoc;
		this.y = yLoc;
		this.type = type;
		this.active = true;
		this.started = false;
	}

	/**
	 * Hashcode based on ID
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash depends only on id, matching equals; changing id via setId while the bonus sits in
		// a hash set will lose it.
		result = prime * result + id;
		return result;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof Bonus))
			return false;
		// Equality is by id alone, so two bonuses with the same id but different positions or
		// types are treated as the same.
		return (id == ((Bonus) obj).getId());
	}

	/**
	 * Get the bonus ID
	 * 
	 * @return ID number
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the bonus ID
	 * 
	 * @param id
	 *            number
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Overriden to string method to make output text file.
	 */
	public String toString() {
		// Field order here is id, sound, x, y, type, subType; anything that reads these lines back
		// must use the same order.
		return "" + id + "," + sound + "," + x + "," + y + "," + type + ","
				+ subType;
	}

	/**
	 * Is the bonus still active?
	 * 
	 * @return active?
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Set the bonus as active or inactive
	 * 
	 * @param active
	 *            boolean
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Get the image
	 * 
	 * @return the image
	 */
	public GLSprite getImage() {
		return image;
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(GLSprite image) {
		this.image = image;
		// Integer division when the sprite sizes are ints: a 25-wide sprite gives halfWidth 12,
		// not 12.5.
		this.halfHeight = image.getHeight() / 2;
		this.halfWidth = image.getWidth() / 2;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		// no bonus is this large..
		return 25;
	}

	/**
	 * Change to the next type
	 */
	public void nextType() {
		// Wraps after TYPE_ROCKET back to TYPE_POWER_UP; a new type constant needs this bound
		// raised too.
		type++;
		if (type > TYPE_ROCKET) {
			type = TYPE_POWER_UP;
		}
	}

	/**
	 * Set the alternate image to use
	 * 
	 * @param glSprite
	 *            the image to use
	 */
	public void setAlternateImage(GLSprite glSprite) {
		subSprite = glSprite;
	}

	/**
	 * Get the alternate image.
	 * 
	 * @return the image
	 */
	public GLSprite getAlternateImage() {
		return subSprite;
	}

	/**
	 * Update calculations
	 * 
	 * @param currentHeight
	 *            the current height level of the screen
	 * @param elapsed
	 *            elapsed time
	 * @return the sound to play if a bonus starts or negative number
	 */
	public int update(float currentHeight, double elapsed) {
		if (active) {
			// A bonus starts once the screen is within START_BUFFER (700) below it, e.g. y = 1000
			// starts at currentHeight 300. The start frame only reports the sound and does no
			// movement.
			if (!started && currentHeight >= y - START_BUFFER) {
				started = true;
				return sound;
			} else if (started) {
				if (type == Bonus.TYPE_BOMB) {
					// BOMB_VEL is negative, so bombs move downward: after 0.2 s, y drops by 10.
					y += BOMB_VEL * elapsed;
					if (swingRight) {
						// Swing runs at 10 degrees per second and reverses just past ±5, so one
						// full swing cycle takes about 2 seconds.
						swingRot += 10.0 * elapsed;
						if (swingRot > 5) {
							swingRight = false;
						}
					} else {
						swingRot -= 10.0 * elapsed;
						if (swingRot < -5) {
							swingRight = true;
						}
					}
					lastBubble += elapsed;
					// Returns -2 about every half second so the caller can spawn a bubble effect;
					// -1 means nothing to do, and any other value is a sound.
					if (lastBubble > 0.5) {
						lastBubble = 0;
						// particle effect
						return -2;
					}
				} else if (type == Bonus.TYPE_FRIEND) {
					if (mSubOffsetDir) {
						// Bobs the friend overlay between roughly 0 and 7 at 25 units per second;
						// it can overshoot a little on a long frame before turning round.
						mSubOffset += 25.0 * elapsed;
						if (mSubOffset > 7) {
							mSubOffsetDir = false;
						}
					} else {
						mSubOffset -= 25.0 * elapsed;
						if (mSubOffset < 0) {
							mSubOffsetDir = true;
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Set the sub type number.
	 * 
	 * @param subType
	 *            the type to set
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * Get the subtype of bonus.
	 * 
	 * @return the subType
	 */
	public int getSubType() {
		return subType;
	}

	/**
	 * Draw the bonus
	 * 
	 * @param parent
	 *            the parent OpenGL game
	 * @param gl
	 *            GL10 interface
	 * @param mCurrentHeight
	 *            the current height of the top of the screen
	 */
	public void draw(AndroidGLGame parent, GL10 gl, float mCurrentHeight) {
		if (active) {
			// Rockets never draw the sub sprite, even when one is set.
			if (subSprite != null && type != TYPE_ROCKET) {
				// Draw the extra image if not rocket
				if (type == TYPE_FRIEND) {
					parent.drawSprite(gl, subSprite, x - 5, AndroidGLGame.MIDDLE,
							y - mCurrentHeight - 10 + mSubOffset,
							AndroidGLGame.MIDDLE, 0, 0.8f, 0.8f);
				} else {
					// Draw the extra image
					parent.drawSprite(gl, subSprite, x - 5, AndroidGLGame.MIDDLE,
							y - mCurrentHeight - 10, AndroidGLGame.MIDDLE, 0,
							0.8f, 0.8f);
				}
			}
			if (type == TYPE_BOMB) {
				// Bombs rotate about an offset pivot (16, 50), so the swing looks like it hangs
				// from a point above the sprite rather than spinning on its centre.
				parent.drawSpriteWithRotOffset(gl, image, x,
						AndroidGLGame.MIDDLE, y - mCurrentHeight,
						AndroidGLGame.MIDDLE, swingRot, 16, 50, 1, 1, false);
			} else {
				parent.drawSprite(gl, image, x, AndroidGLGame.MIDDLE, y
						- mCurrentHeight, AndroidGLGame.MIDDLE, 0, 1, 1);
			}
		}
	}

	/**
	 * Check to see if the bonus has collided with the player
	 * 
	 * @param mCurrentHeight
	 *            the current height of the screen
	 * @param minX
	 *            player's minimum x
	 * @param minY
	 *            player's minimum y
	 * @param maxX
	 *            player's max x
	 * @param maxY
	 *            player's max y
	 * @return collision found?
	 */
	public boolean checkForCollision(float mCurrentHeight, float minX,
			float minY, float maxX, float maxY) {
		// Is it active? Right height?
		if (active && maxY >= y - mCurrentHeight - halfHeight
				&& minY <= y - mCurrentHeight + halfHeight) {
			// Axis-aligned overlap test in screen space (y minus mCurrentHeight). A hit
			// deactivates the bonus, so each bonus can be collected only once.
			if (minX <= x + halfWidth && maxX >= x - halfWidth) {
				// Got us one
				setActive(false);
				return true;
			}
		}
		return false;
	}
}
