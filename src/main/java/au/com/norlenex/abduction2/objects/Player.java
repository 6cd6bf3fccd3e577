package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.types.PathHistory;

import java.util.Vector;

/**
 * Player state: position, velocities, power-ups, friends and the chute swing. Physics and
 * collisions are handled by callers using these values.
 */
public class Player {
    /**
     * Sideways movement ability
     */
    private int mSidewaysAbility;
    /**
     * May be null until setAccessory is called.
     */
    private Accessory mAccessory;
    /**
     * The x acceleration
     */
    private float dDX;
    /**
     * The x offset of the character
     */
    private float xOffset;
    /** Half width of character */
    private int characterHalfImageWidthForCollisionDetectionPurposes;
    /**
     * Half sizes used only for collision boxes, separate from the sprite's drawn size.
     */
    private int characterHalfImageHeightForCollisionDetectionPurposes;
    private float bounceSpeed;
    /**
     * Shared reference: the Vector passed in is stored as is, not copied.
     */
    private Vector<PowerUp> powerUps;
    private GLSprite image_jump;
    private GLSprite image_regular;
    /**
     * Which character is the user playing?
     */
    private int character;
    private boolean usingChute;
    private float dY;
    private float y;
    private float x;
    private float score;
    /**
     * Number of extra players accompanying the player
     */
    private int noFriends;
    /**
     * Because the user can loose a friend quite quickly, there is a counter to
     * prevent instantly accumulating a new, temporary friend
     */
    private int newFriendDelayCounter;
    private PathHistory history;
    /**
     * Draw player's followers?
     */
    private boolean drawFollowers;
    private float swingRot;
    /** Direction of the rot */
    private boolean swingRight;

    /**
     * Get the image which should be drawn (jump image/regular image)
     *
     * @return the GLSprite to draw
     */
    public GLSprite getImage() {
        // The jump image shows only while moving up (dY > 0); dY of 0 or less uses the regular
        // image.
        return dY > 0 ? image_jump : image_regular;
    }

    /**
     * Set the images. It has two images (for jump and regular flight)
     *
     * @param regular
     *            the regular image
     * @param jump
     *            image to draw when jumping in the air
     */
    public void setImage(GLSprite regular, GLSprite jump) {
        this.image_jump = jump;
        this.image_regular = regular;
    }

    public Player(int mSidewaysAbility,
                  int characterHalfImageWidthForCollisionDetectionPurposes,
                  int characterHalfImageHeightForCollisionDetectionPurposes, float mBounceSpeed,
                  Vector<PowerUp> mPowerUps, int mCharacter, int noFriends,
                  int newFriendDelayCounter) {
        this.mSidewaysAbility = mSidewaysAbility;
        this.characterHalfImageWidthForCollisionDetectionPurposes = characterHalfImageWidthForCollisionDetectionPurposes;
        this.characterHalfImageHeightForCollisionDetectionPurposes = characterHalfImageHeightForCollisionDetectionPurposes;
        this.bounceSpeed = mBounceSpeed;
        this.powerUps = mPowerUps;
        this.character = mCharacter;
        // Followers are drawn by default.
        this.setDrawFollowers(true);
        this.noFriends = noFriends;
        this.newFriendDelayCounter = newFriendDelayCounter;
        this.history = new PathHistory();
        // The player starts at x = 160, y = 0.
        x = 160;
        y = 0;
    }

    /**
     * Get accessory
     *
     * @return the accessory
     */
    public Accessory getAccessory() {
        return mAccessory;
    }

    /**
     * Set accessory
     *
     * @param accessory
     *            the new accessory
     */
    public void setAccessory(Accessory accessory) {
        this.mAccessory = accessory;
    }

    /**
     * Get the player's x acceleration.
     *
     * @return the x acceleration
     */
    public float getDdX() {
        return dDX;
    }

    /**
     * Set the x acceleration to apply.
     *
     * @param mJumpSpeedAccelerator
     *            the amount to apply
     */
    public void setDdX(float mJumpSpeedAccelerator) {
        this.dDX = mJumpSpeedAccelerator;
    }

    /**
     * Get the offset for the x coordinate.
     *
     * @return the x offset
     */
    public float getXOffSet() {
        return xOffset;
    }

    /**
     * Set the x offset
     *
     * @param mXOffSet
     *            x offset
     */
    public void setXOffSet(float mXOffSet) {
        this.xOffset = mXOffSet;
    }

    /**
     * Get the player's sideways ability
     *
     * @return the ability
     */
    public int getSidewaysAbility() {
        return mSidewaysAbility;
    }

    /**
     * Set the player's sideways ability
     *
     * @param sidewaysAbility
     *            the new ability
     */
    public void setSidewaysAbility(int sidewaysAbility) {
        this.mSidewaysAbility = sidewaysAbility;
    }

    /**
     * Get the player's y velocity
     *
     * @return the y velocity
     */
    public float getDY() {
        return dY;
    }

    /**
     * Set the player's y velocity.
     *
     * @param mDeltaY
     *            the y velocity
     */
    public void setDY(float mDeltaY) {
        this.dY = mDeltaY;
    }

    /**
     * Get the player's y position.
     *
     * @return the y coordinate
     */
    public float getY() {
        return y;
    }

    /**
     * Set the player y position.
     *
     * @param playerY
     *            the y coordinates to set
     */
    public void setY(float playerY) {
        this.y = playerY;
    }

    /**
     * Get the player's x position.
     *
     * @return the x coordinate
     */
    public float getX() {
        return x;
    }

    /**
     * Set the player x position.
     *
     * @param playerX
     *            the x coordinates to set
     */
    public void setX(float playerX) {
        this.x = playerX;
    }

    /**
     * Get the user's score
     *
     * @return the score
     */
    public float getScore() {
        return score;
    }

    /**
     * Set the mScore
     *
     * @param score
     *            new score
     */
    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Get the half width of the character
     *
     * @return half width
     */
    public int getCharacterHalfImageWidthForCollisionDetectionPurposes() {
        return characterHalfImageWidthForCollisionDetectionPurposes;
    }

    /**
     * Set the characters half width
     *
     * @param characterHalfImageWidthForCollisionDetectionPurposes
     *            half width
     */
    public void setCharacterHalfImageWidthForCollisionDetectionPurposes(
            int characterHalfImageWidthForCollisionDetectionPurposes) {
        this.characterHalfImageWidthForCollisionDetectionPurposes = characterHalfImageWidthForCollisionDetectionPurposes;
    }

    /**
     * Get the character's half height
     *
     * @return the characterHalfHeight
     */
    public int getCharacterHalfImageHeightForCollisionDetectionPurposes() {
        return characterHalfImageHeightForCollisionDetectionPurposes;
    }

    /**
     * Set the characters half height
     *
     * @param characterHalfImageHeightForCollisionDetectionPurposes
     *            the characterHalfHeight to set
     */
    public void setCharacterHalfImageHeightForCollisionDetectionPurposes(
            int characterHalfImageHeightForCollisionDetectionPurposes) {
        this.characterHalfImageHeightForCollisionDetectionPurposes = characterHalfImageHeightForCollisionDetectionPurposes;
    }

    /**
     * Get the bounce speed
     *
     * @return bounce speed
     */
    public float getBounceSpeed() {
        return bounceSpeed;
    }

    /**
     * Set the bounce speed
     *
     * @param bounceSpeed
     *            bounce speed
     */
    public void setBounceSpeed(float bounceSpeed) {
        this.bounceSpeed = bounceSpeed;
    }

    /**
     * Get the power ups
     *
     * @return power ups
     */
    public Vector<PowerUp> getPowerUps() {
        return powerUps;
    }

    /**
     * Set the power ups. Empty means there are none.
     *
     * @param powerUp
     *            the powerUps to set
     */
    public void setPowerUps(Vector<PowerUp> powerUp) {
        this.powerUps = powerUp;
    }

    /**
     * Get character
     *
     * @return character number
     */
    public int getCharacter() {
        return character;
    }

    /**
     * Set character
     *
     * @param character
     *            character number
     */
    public void setCharacter(int character) {
        this.character = character;
    }

    /**
     * Is the user using a chute?
     *
     * @return user using chute
     */
    public boolean isUsingChute() {
        return usingChute;
    }

    /**
     * Set if the user is using a chute
     *
     * @param usingChute
     *            if the user is using a chute
     */
    public void setUsingChute(boolean usingChute) {
        this.usingChute = usingChute;
    }

    /**
     * Get the number of friends
     *
     * @return the number of friends
     */
    public int getNoFriends() {
        return noFriends;
    }

    /**
     * Set the number of friends
     *
     * @param noFriends
     *            the number of friends
     */
    public void setNoFriends(int noFriends) {
        this.noFriends = noFriends;
    }

    /**
     * Get the delay counter when adding a new friend.
     *
     * @return the new friend delay counter
     */
    public int getNewFriendDelayCounter() {
        return newFriendDelayCounter;
    }

    /**
     * If the character is using a chute, get the chute swing amount
     *
     * @return the swingRot
     */
    public float getSwingRot() {
        return swingRot;
    }

    /**
     * Update calculations
     *
     * @param elapsed
     *            elapsed time
     */
    public void update(double elapsed) {
        if (usingChute) {
            if (swingRight) {
                // Same swing as the bombs: 10 degrees per second, reversing past ±5. When the
                // chute is off, the last angle is kept as it is.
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
        }
    }

    /**
     * Set the delay counter when adding a new person.
     *
     * @param newFriendDelayCounter
     *            the newFriendDelayCounter to set
     */
    public void setNewFriendDelayCounter(int newFriendDelayCounter) {
        this.newFriendDelayCounter = newFriendDelayCounter;
    }

    /**
     * @return the history
     */
    public PathHistory getHistory() {
        return history;
    }

    /**
     * @param history
     *            the history to set
     */
    public void setHistory(PathHistory history) {
        this.history = history;
    }

    /**
     * @param drawFollowers
     *            the drawFollowers to set
     */
    public void setDrawFollowers(boolean drawFollowers) {
        this.drawFollowers = drawFollowers;
    }

    /**
     * @return the drawFollowers
     */
    public boolean drawFollowers() {
        return drawFollowers;
    }

    /**
     * Get a total number of friends accumulated
     *
     * @return the number of friends accumulated, plus 1 for the
     *         not-strictly-established but very likely one
     */
    public int getNoOfTotalFriends() {
        // While the delay counter is positive and there are fewer than 3 friends, one pending
        // friend is counted, e.g. 2 friends with counter 5 gives 3. At 3 or more the count is
        // exact.
        return noFriends < 3 && newFriendDelayCounter > 0 ? noFriends + 1
                : noFriends;
    }
}
