/*
 * Animates a tinted weather overlay by swinging x, y, scale and alpha back and forth, each between
 * its own bounds, on every update. Either draw method then renders the sprite with that state.
 * Both reset the GL colour to opaque white afterwards, since the colour set with glColor4f would
 * otherwise tint later sprites.
 */
package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

public class Weather
{
	private float x = 0;
	private float y = 0;
	private float scale = 1.2f;
	private float alpha = 0.2f;
	
	private float xVel = 30.0f;
	private float yVel = 10.0f;
	private float scaleVel = 0.1f;
	private float alphaVel = 0.0f;
	
	private boolean xDir = true;
	private boolean yDir = true;
	private boolean scaleDir = true;
	private boolean alphaDir = true;
	
	private float red = 1.0f;
	private float green = 1.0f;
	private float blue = 1.0f;
	
	GLSprite image;
	
	public Weather(GLSprite image, float xVel, float yVel, float scaleVel, float alphaVel,
			float red, float green, float blue)
	{
		this.image = image;
		this.xVel = xVel;
		this.yVel = yVel;
		this.scaleVel = scaleVel;
		this.alphaVel = alphaVel;
		
		this.red = red;
		this.green = green;
		this.blue = blue;
		
		
	}
	
	public void update(double elapsed)
	{
		// Each value moves by its velocity times elapsed and reverses only after passing a bound,
		// so it can overshoot by up to one step. x starts at 0 heading up, so the first update
		// flips it at once, and from then on it swings between -187 and -5.
		if (xDir)
		{
			x += xVel * elapsed;
			if (x > -5)
			{
				xDir = !xDir;
			}
		}
		else
		{
			x -= xVel * elapsed;
			if (x < -187)
			{
				xDir = !xDir;
			}
		}
		
		if (yDir)
		{
			y += yVel * elapsed;
			if (y > -5)
			{
				yDir = !yDir;
			}
		}
		else
		{
			y -= yVel * elapsed;
			if (y < -27)
			{
				yDir = !yDir;
			}
		}
		
		if (scaleDir)
		{
			scale += scaleVel * elapsed;
			if (scale > 1.5)
			{
				scaleDir = !scaleDir;
			}
		}
		else
		{
			scale -= scaleVel * elapsed;
			if (scale < 1.4)
			{
				scaleDir = !scaleDir;
			}
		}
		
		// With an alphaVel of 0, alpha stays at its starting 0.2.
		if (alphaDir)
		{
			alpha += alphaVel * elapsed;
			if (alpha > 0.6)
			{
				alphaDir = !alphaDir;
			}
		}
		else
		{
			alpha -= alphaVel * elapsed;
			if (alpha < 0.2)
			{
				alphaDir = !alphaDir;
			}
		}
	}
	
	public void draw(AndroidGLGame parent, GL10 gl)
	{
		gl.glColor4f(red, green, blue, alpha);
		parent.drawSprite(gl,
				  image,
				  x, 
				  AndroidGLGame.LEFT,
				  y,
				  AndroidGLGame.BOTTOM,
				  0,
				  scale,
				  scale);
		gl.glColor4f(1, 1, 1, 1);
	}
	/**
	 * Uses overallAlpha in place of the animated alpha, switching to source-alpha blending for
	 * this sprite and then back to one, one-minus-source-alpha.
	 */
	public void draw(AndroidGLGame parent, GL10 gl, float overallAlpha)
	{
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(red, green, blue, overallAlpha);
		parent.drawSprite(gl,
				  image,
				  x, 
				  AndroidGLGame.LEFT,
				  y,
				  AndroidGLGame.BOTTOM,
				  0,
				  scale,
				  scale);
		gl.glColor4f(1, 1, 1, 1);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

}
