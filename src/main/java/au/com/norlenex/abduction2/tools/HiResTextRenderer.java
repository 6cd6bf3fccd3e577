/*
 * Draws text from one sprite per glyph: letters in either case, digits, '!', and a fixed gap for
 * any other char, stopping at a zero char. setupImages must run before drawString, because it
 * fills the glyph arrays. drawString can first make a measuring pass that finds the centred start
 * and up to three wrap points, kept in the breaks and lefts fields. It then makes a drawing pass
 * that walks those points. The fields are reset at the start of each call, so nothing carries over
 * between calls.
 */
package au.com.norlenex.abduction2.tools;

import android.content.Context;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

public class HiResTextRenderer
{
	GLSprite[] alphabet;
	GLSprite[] numbers;
	GLSprite mEm;
	AndroidGLGame parent;

	private float originalLeft;
	private int lastSpace;
	private float lastSpaceLeft;
	private int nextBreak;
	
	int[] breaks = {-1, -1, -1, -1};
	float[] lefts = {-1, -1, -1, -1};
	
	public HiResTextRenderer(AndroidGLGame parent)
	{
		this.parent = parent;
	}
	
	public void setupImages(GL10 gl)
	{
		Context context = parent.getContext();
		
		// Only the letter slots filled here get sprites and any other letter reads a null slot, so
		// text for this renderer may use only these letters, in either case.
		alphabet = new GLSprite[26];
		alphabet[0] = parent.createSprite(gl, context, R.drawable.ah, 32, 64);
		alphabet[3] = parent.createSprite(gl, context, R.drawable.dh, 34, 64);
		alphabet[4] = parent.createSprite(gl, context, R.drawable.eh, 30, 64);
		alphabet[6] = parent.createSprite(gl, context, R.drawable.gh, 34, 64);
		alphabet[14] = parent.createSprite(gl, context, R.drawable.oh, 36, 64);
		alphabet[15] = parent.createSprite(gl, context, R.drawable.ph, 34, 64);
		alphabet[18] = parent.createSprite(gl, context, R.drawable.sh, 28, 64);
		alphabet[20] = parent.createSprite(gl, context, R.drawable.uh, 38, 64);
		
		numbers = new GLSprite[10];
		numbers[0] = parent.createSprite(gl, context, R.drawable.zeroh, 32, 64);
		numbers[1] = parent.createSprite(gl, context, R.drawable.oneh, 20, 64);
		numbers[2] = parent.createSprite(gl, context, R.drawable.twoh, 20, 64);
		numbers[3] = parent.createSprite(gl, context, R.drawable.threeh, 22, 64);
		numbers[4] = parent.createSprite(gl, context, R.drawable.fourh, 30, 64);
		numbers[5] = parent.createSprite(gl, context, R.drawable.fiveh, 30, 64);
		numbers[6] = parent.createSprite(gl, context, R.drawable.sixh, 30, 64);
		numbers[7] = parent.createSprite(gl, context, R.drawable.sevenh, 28, 64);
		numbers[8] = parent.createSprite(gl, context, R.drawable.eighth, 32, 64);
		numbers[9] = parent.createSprite(gl, context, R.drawable.nineh, 30, 64);
		
		mEm = parent.createSprite(gl, context, R.drawable.emh, 14, 64);
	}
	
	public void drawString(GL10 gl,float left, float top, char[] strToDraw, boolean center, float scale)
	{
		drawString(gl, left, top, strToDraw, center, scale, false);
	}
	
	/**
	 * The first pass measures the text to find its centred start and its line breaks. The second
	 * pass draws it. At most three breaks are taken, so that the four slots hold each line's start
	 * and a -1 after the last break.
	 */
	public void drawString(GL10 gl,float left, float top, char[] strToDraw, boolean center, float scale, boolean multiline)
	{
		originalLeft = left;
		// Unused slots hold -1, which the drawing pass uses to tell a set break or start from an
		// empty one.
		breaks[0] = -1;
		breaks[1] = -1;
		breaks[2] = -1;
		breaks[3] = -1;
		lefts[0] = -1;
		lefts[1] = -1;
		lefts[2] = -1;
		lefts[3] = -1;
		
		int i;
		
		if (center)
		{
			lastSpace = -1;
			lastSpaceLeft = 0;
			nextBreak = 0;
			
			//First, centering.
			for(i = 0; i < strToDraw.length; i++)
			{
				if( strToDraw[i] == 0)
					break;
				
				if(     strToDraw[i] >= 'a' && strToDraw[i] <= 'z')
				{
					// Each glyph moves the start left by half its width, so left ends where text
					// centred on originalLeft begins. Example: "GO" at scale 1 gives left - 17 -
					// 18, half of the 70 it takes when drawn.
					left -= alphabet[strToDraw[i] - 'a'].getWidth() / 2 * scale;
				}
				else if(strToDraw[i] >= 'A' && strToDraw[i] <= 'Z')
				{
					left -= alphabet[strToDraw[i] - 'A'].getWidth() / 2 * scale;
				}
				else if(strToDraw[i] >= '0' && strToDraw[i] <= '9')
				{
					left -= numbers[strToDraw[i] - '0'].getWidth() / 2 * scale;
				}
				else if (strToDraw[i] == '!') //exclamation mark
				{
					left -= mEm.getWidth() / 2 * scale;
				}
				else //for spaces and other non-existant characters
				{
					lastSpace = i;
					lastSpaceLeft = left;
					
					// Half of the 15 that the drawing pass advances for a space.
					left -= 7.5 * scale;
				}
				
				if (multiline)
				{
					// A wrap happens once half the line width exceeds 120, at a space on this line.
					// The loop restarts after that space, and that line's start is recorded.
					if (left < (originalLeft - 120) && lastSpace != -1 && nextBreak < 3)
					{
						// lastSpaceLeft was measured up to but not including the space, so the
						// text before the space is centred on its own.
						breaks[nextBreak] = lastSpace + 1;
						lefts[nextBreak] = lastSpaceLeft;			
						nextBreak++;
						i = lastSpace;
						lastSpace = -1;
						left = originalLeft;
					}
				}
			}
			
			if (nextBreak!=0)
			{
				// The last line's centred start goes in the slot after the final break. With no
				// break, lefts[0] stays -1 and the drawing pass uses left as measured.
				lefts[nextBreak]=left;
			}
		}
		else	//left justify
		{
			if (multiline)
			{
			lastSpace = -1;
			nextBreak = 0;
			
			for(i = 0; i < strToDraw.length; i++)
			{
				if( strToDraw[i] == 0)
					break;
				
				if(     strToDraw[i] >= 'a' && strToDraw[i] <= 'z')
				{
					// Adds full widths here, since this pass looks for the right edge rather than
					// a centre.
					left += alphabet[strToDraw[i] - 'a'].getWidth() * scale;
				}
				else if(strToDraw[i] >= 'A' && strToDraw[i] <= 'Z')
				{
					left += alphabet[strToDraw[i] - 'A'].getWidth() * scale;
				}
				else if(strToDraw[i] >= '0' && strToDraw[i] <= '9')
				{
					left += numbers[strToDraw[i] - '0'].getWidth() * scale;
				}
				else if (strToDraw[i] == '!') //exclamation mark
				{
					left += mEm.getWidth() * scale;
				}
				else //for spaces and other non-existant characters
				{
					lastSpace = i;
					left += 7.5 * scale;
				}

				
					// Left-justified wrapping happens at an absolute x of 260, not at a width
					// relative to the start, at a space on this line.
					if (left > 260 && lastSpace != -1 && nextBreak < 3)
					{						
						breaks[nextBreak] = lastSpace + 1;
						
						nextBreak++;
						i = lastSpace;
						lastSpace = -1;
						left = originalLeft;
					}
				}
			// The measuring moved left, so it is put back. lefts stays -1 in this branch, so every
			// line starts at originalLeft.
			left = originalLeft;
			}
		}
		
		nextBreak = 0;
		
		// Only centred multi-line text sets lefts[0]; otherwise left is already the centred start
		// or the given left.
		if (lefts[0] != -1)
		{
			left = lefts[0];
		}

		for(i = 0; i < strToDraw.length; i++)
		{
			// The break test comes before the zero-char test. At most three breaks are set, so
			// breaks[3] is always -1 and nextBreak stays inside both arrays. Each new line moves
			// down 25, which is not scaled.
			if (breaks[nextBreak] == i)
			{
				left = originalLeft;
				nextBreak++;
				
				if (lefts[nextBreak] != -1)
					left = lefts[nextBreak];
				
				top -=  25;
			}
			
			if( strToDraw[i] == 0)
				break;
			
			if(     strToDraw[i] >= 'a' && strToDraw[i] <= 'z')
			{
				parent.drawSprite(gl, alphabet[strToDraw[i] - 'a'],left, AndroidGLGame.LEFT, top, AndroidGLGame.BOTTOM, 0, scale, scale);
				left += alphabet[strToDraw[i] - 'a'].getWidth() * scale;
			}
			else if(strToDraw[i] >= 'A' && strToDraw[i] <= 'Z')
			{
				parent.drawSprite(gl, alphabet[strToDraw[i] - 'A'],left, AndroidGLGame.LEFT, top, AndroidGLGame.BOTTOM, 0, scale, scale);
				left += alphabet[strToDraw[i] - 'A'].getWidth() * scale;
			}
			else if(strToDraw[i] >= '0' && strToDraw[i] <= '9')
			{
				parent.drawSprite(gl, numbers[strToDraw[i] - '0'],left, AndroidGLGame.LEFT, top, AndroidGLGame.BOTTOM, 0, scale, scale);
				left += numbers[strToDraw[i] - '0'].getWidth() * scale;
			}
			else if (strToDraw[i] == '!') //exclamation mark
			{
				// The '!' glyph is drawn 2 to the right of its slot, while the advance stays its
				// plain width.
				parent.drawSprite(gl, mEm,left + 2, AndroidGLGame.LEFT, top, AndroidGLGame.BOTTOM, 0, scale, scale);
				left += mEm.getWidth() * scale;
			}
			else //for spaces and other non-existant characters
			{
				left += 15 * scale;
			}
		}
	}
}
