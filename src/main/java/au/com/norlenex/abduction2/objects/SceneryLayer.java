/*
 * Describes one scenery image that is shown only while the current height is inside its own range,
 * and slides down as that height rises. The nine-argument constructor delegates to the
 * seven-argument one, then sets scale and flip, which otherwise stay 1 and false.
 */
package au.com.norlenex.abduction2.objects;

import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

public class SceneryLayer
{
	private boolean flip = false;
	private float scale = 1;
	
	GLSprite image;
	int start;
	int finish;
	float progression;
	float xOffset;
	float yOffset;
	boolean foreground;

	public SceneryLayer(	GLSprite image,
							int start,
							int finish,
							float progression,
							float xOffset,
							float yOffset,
							boolean foreground)
	{
		this.image = image;
		this.start = start;
		this.finish = finish;
		this.progression = progression;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.foreground = foreground;
	}
	
	public SceneryLayer(	GLSprite image,
			int start,
			int finish,
			float progression,
			float xOffset,
			float yOffset,
			boolean foreground,
			float scale,
			boolean flip)
	{
			this(image,start,finish,progression,xOffset,yOffset,foreground);
			this.flip = flip;
			this.scale = scale;
	}

	public GLSprite getImage()
	{
		return image;
	}
	
	public int getStart()
	{
		return start;
	}
	
	public int getFinish()
	{
		return finish;
	}
	
	public float getProgression()
	{
		return progression;
	}
	
	public float getxOffset()
	{
		return xOffset;
	}
	
	public float getyOffset()
	{
		return yOffset;
	}
	
	public boolean isForeground()
	{
		return foreground;
	}
	
	public float getScale()
	{
		return scale;
	}
	
	public boolean getFlip()
	{
		return flip;
	}
	
	public void draw(AndroidGLGame parent, GL10 gl, float mCurrentHeight, boolean threeD)
	{
		// Start is inclusive and finish exclusive. The y position drops by progression for each
		// unit of height past start: start 100, yOffset 50, progression 0.5 and height 140 give 50
		// - 40 * 0.5 = 30.
		if (mCurrentHeight >= start && mCurrentHeight < finish)
		{
			{
				// Only foreground layers pass on the threeD flag and the value 5; background
				// layers always pass false and 0.
				parent.drawSprite(gl,
						  image,
						  xOffset, 
						  AndroidGLGame.LEFT,
						  yOffset - ((mCurrentHeight - start) * progression),
						  AndroidGLGame.BOTTOM,
						  0,
						  scale,
						  scale,
						  false,
						  flip,
						  foreground ? threeD : false,
						  foreground ? 5 : 0);
			}
		}

	}
}
