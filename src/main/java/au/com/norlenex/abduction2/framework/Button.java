/*
 * Holds one on-screen button: a sprite, the point it is drawn centred on, a hit rectangle, and on
 * and active flags. reset or move places it and makes it active; until then draw shows nothing.
 */
package au.com.norlenex.abduction2.framework;

import javax.microedition.khronos.opengles.GL10;

public class Button {

	boolean active;
	boolean on;
	GLSprite buttonImage;

	float locX;
	float locY;
	float hitXMin;
	float hitXMax;
	float hitYMin;
	float hitYMax;

	public Button(GLSprite b) {
		buttonImage = b;
		active = false;

	}

	public void reset(float locX, float locY, float hitXMin, float hitYMin,
			float hitXMax, float hitYMax) {
		this.locX = locX;
		this.locY = locY;
		this.hitXMin = hitXMin;
		this.hitYMin = hitYMin;
		this.hitXMax = hitXMax;
		this.hitYMax = hitYMax;
		active = true;
		on = false;
	}

	/**
	 * Unlike reset, keeps the current on state.
	 */
	public void move(float locX, float locY, float hitXMin, float hitYMin,
			float hitXMax, float hitYMax) {
		this.locX = locX;
		this.locY = locY;
		this.hitXMin = hitXMin;
		this.hitYMin = hitYMin;
		this.hitXMax = hitXMax;
		this.hitYMax = hitYMax;
		active = true;
	}

	public void draw(final AndroidGLGame parent, GL10 gl) {
		if (!active) {
			return;
		}
		if (on) {
			// Green tint for the on state; the colour is set back to white so later draws are not
			// tinted.
			gl.glColor4f(0.5f, 1.0f, 0.5f, 1.0f);
			parent.drawSprite(gl, buttonImage, locX, AndroidGLGame.MIDDLE, locY,
					AndroidGLGame.MIDDLE, 0.0f, 1.0f, 1.0f);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			parent.drawSprite(gl, buttonImage, locX, AndroidGLGame.MIDDLE, locY,
					AndroidGLGame.MIDDLE, 0.0f, 1.0f, 1.0f);
		}

	}

	public void setOn(boolean b) {
		on = b;

	}

	public boolean isOn() {
		return on;

	}

	public void setActive(boolean b) {
		active = b;

	}

}
