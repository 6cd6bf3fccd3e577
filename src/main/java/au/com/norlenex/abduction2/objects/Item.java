/*
 * Declares the position, type and image calls that Bonus and Platform share, so either can be
 * moved and retyped alike.
 */
package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.GLSprite;

/**
 * Thing used for editing the platform
 * 
 * 
 */
public interface Item {

	float getX();

	int getType();

	void setX(float x);

	float getY();

	void setY(float y);

	void setImage(GLSprite glSprite);

	int getHeight();

	/**
	 * Bonus wraps back to TYPE_POWER_UP, while Platform wraps back to PLATFORM.
	 */
	void nextType();

	void setType(int type);

	void setAlternateImage(GLSprite glSprite);
}
