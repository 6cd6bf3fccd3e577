/*
 * Draws the current tooltip's bubble, optional pointer, text and continue button, and turns
 * touches into a press and release of that button. A press starts in checkDownStatus, which marks
 * the tooltip as being clicked. checkUpStatus then clears that mark and dismisses the tooltip only
 * if the release is still inside the button. setupSprites and setContinueButton must both run
 * before drawToolTip, which draws from the sprite fields they set.
 */
package au.com.norlenex.abduction2.tools;

import android.content.Context;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

public class ToolTipRenderer
{
	GLSprite bubble;
	GLSprite pointer;
	GLSprite continueOff;
	GLSprite continueOn;
	
	AndroidGLGame parent;
	ToolTip currentTT;
	TextRenderer textRenderer;
	
	public ToolTipRenderer(AndroidGLGame parent, TextRenderer textRenderer)
	{
		this.parent = parent;
		this.textRenderer = textRenderer;
	}
	
	public void setTooltip(ToolTip tt)
	{
		currentTT = tt;
	}
	
	public void setContinueButton(GLSprite buttonOn, GLSprite buttonOff)
	{
		continueOff = buttonOff;
		continueOn = buttonOn;
	}
	
	/**
	 * Returns false when no tooltip is set, so callers need no null check.
	 */
	public boolean toolTipIsActive()
	{
		if (currentTT != null)
		{
			return currentTT.isActive();
		}
		else
		{
			return false;
		}
	}
	
	public ToolTip getCurrenToolTip()
	{
		return currentTT;
	}
	
	public void drawToolTip(GL10 gl, float canvasWidth, float canvasHeight, boolean jiggle)
	{
		
		if (currentTT != null && currentTT.isActive())
		{
			float scale = 1;
			// Longer text is drawn smaller: 50 characters give 0.8, 80 give 0.7, and 40 or fewer
			// stay at 1.
			if (currentTT.getText().length() > 74)
				scale = 0.7f;
			else if (currentTT.getText().length() > 40)
				scale = 0.8f;

			// An x of -1 selects a fixed layout near the bottom of the screen. Any other x anchors
			// the bubble, text and button to the tooltip's y and places the pointer at its x.
			if (currentTT.getX() != -1)
			{
				// Drawing y counts up from the bottom, so each element sits at canvasHeight minus
				// the tooltip's y minus an offset. In this branch nothing is drawn when that y is
				// canvasHeight/2 or more.
				if (currentTT.getY() < canvasHeight/2)
				{
					parent.drawSprite(	gl,
							bubble,
										canvasWidth/2,
										AndroidGLGame.MIDDLE,
										canvasHeight - currentTT.getY() - 127,
										AndroidGLGame.MIDDLE,
										0,
										1, 
										1);
					
					if (currentTT.getX() != -1)
					{
						parent.drawSprite(	gl,
											  pointer,
											  currentTT.getX(),
											  AndroidGLGame.MIDDLE,
											  canvasHeight - currentTT.getY() - 30,
											  AndroidGLGame.MIDDLE,
											  0,
											  1, 
											  1);
					}
					
					textRenderer.drawString(gl,
							canvasWidth/2-10,
							canvasHeight - currentTT.getY() - 88,
							currentTT.getText().toCharArray(),
							true,
							scale,
							true,
							jiggle);
					
					// Draws the pressed sprite while checkDownStatus has marked the button as
					// held.
					if (currentTT.isBeingClicked())
					{
						parent.drawSprite(	gl,
								continueOn,
								canvasWidth/2,
								AndroidGLGame.MIDDLE,
								canvasHeight - currentTT.getY() - 175,
								AndroidGLGame.MIDDLE,
								0,
								1, 
								1);
					}
					else
					{
						parent.drawSprite(	gl,
								continueOff,
								canvasWidth/2,
								AndroidGLGame.MIDDLE,
								canvasHeight - currentTT.getY() - 175,
								AndroidGLGame.MIDDLE,
								0,
								1, 
								1);
					}
					
				}
			}
			else
			{
				parent.drawSprite(gl, bubble, canvasWidth/2, AndroidGLGame.MIDDLE, 100, AndroidGLGame.MIDDLE, 0, 1, 1);
				textRenderer.drawString(gl,canvasWidth/2-10, 145, currentTT.getText().toCharArray(),true, scale, true, jiggle);
				
				if (currentTT.isBeingClicked())
				{
					parent.drawSprite(gl, continueOn, canvasWidth/2, AndroidGLGame.MIDDLE, 55, AndroidGLGame.MIDDLE, 0, 1, 1);
				}
				else
				{
					parent.drawSprite(gl, continueOff, canvasWidth/2, AndroidGLGame.MIDDLE, 55, AndroidGLGame.MIDDLE, 0, 1, 1);
				}
			}
		}
	}

	public void setupSprites(GL10 gl, Context context)
	{
		bubble = parent.createSprite(gl, context, R.drawable.tooltipbubble, 300, 174);
		pointer = parent.createSprite(gl, context, R.drawable.tooltippointer, 73, 55);
	}

	public void checkDownStatus(float x, float y, float canvasWidth,
			float canvasHeight)
	{
		if (currentTT != null)
		{
			// Each layout tests the box around its drawn button, 80 either side of the centre and 30
			// above and below it: 25 to 85 from the bottom, or 145 to 205 below a set tooltip's y.
			if (currentTT.getX() == -1)
			{
				//check to see if we're clicking on the centre 'continue' button
				if (	x < canvasWidth/2 + 80 &&
						x > canvasWidth/2 - 80 &&
						y < canvasHeight - 25 &&
						y > canvasHeight - 85)
				{
					currentTT.setBeingClicked(true);
				}
			}
			else
			{
				//check to see if we're clicking on the 'continue' button, drawn 175 below the tooltip's y
				if (	x < canvasWidth/2 + 80 &&
						x > canvasWidth/2 - 80 &&
						y < currentTT.getY() + 205 &&
						y > currentTT.getY() + 145)
				{
					currentTT.setBeingClicked(true);
				}
			}
		}
	}

	public boolean checkUpStatus(float x, float y, float canvasWidth,
			float canvasHeight)
	{
		if (currentTT != null)
		{
			if (currentTT.isBeingClicked())
			{
				// The mark is cleared on every release, so a release outside the box cancels the
				// press without dismissing the tooltip.
				currentTT.setBeingClicked(false);
				// Releases are tested against the same boxes as in checkDownStatus, so the button
				// positions in drawToolTip and in both checks must change together.
				if (currentTT.getX() == -1)
				{
					//check to see if we're clicking on the centre 'continue' button
					if (	x < canvasWidth/2 + 80 &&
							x > canvasWidth/2 - 80 &&
							y < canvasHeight - 25 &&
							y > canvasHeight - 85)
					{
						currentTT.setActive(false);
						return true;
					}
					
					return false;
				}
				else
				{
					//check to see if we're clicking on the 'continue' button, drawn 175 below the tooltip's y
					if (	x < canvasWidth/2 + 80 &&
							x > canvasWidth/2 - 80 &&
							y < currentTT.getY() + 205 &&
							y > currentTT.getY() + 145)
					{
						currentTT.setActive(false);
						return true;
					}
					
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
}
