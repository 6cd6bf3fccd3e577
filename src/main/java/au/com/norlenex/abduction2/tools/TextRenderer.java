package au.com.norlenex.abduction2.tools;

import android.content.Context;

import au.com.norlenex.abduction2.R;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text from per-character sprites: letters (either case), digits and : ' ! ? % ^ . , are
 * drawn; any other character advances as a space and a zero char ends the text. Multiline text
 * wraps at spaces within the width of a tooltip bubble, and jiggling text bobs its letters over
 * time.
 */
public class TextRenderer
{
	private static final int LETTER_WIDTH = 14;
	private static final int MARK_WIDTH = 6;
	private static final int GLYPH_HEIGHT = 20;
	private static final float SPACE_WIDTH = 8;
	private static final float LINE_HEIGHT = 22;
	private static final float MAX_LINE_WIDTH = 240;
	private static final int MAX_LINES = 16;
	private static final float JIGGLE_SPEED = 6;
	private static final float JIGGLE_HEIGHT = 1.5f;

	private static final char[] MARKS = { ':', '\'', '!', '?', '%', '^', '.', ',' };
	private static final int[] MARK_IMAGES = { R.drawable.colon, R.drawable.apos, R.drawable.em, R.drawable.qm,
			R.drawable.perc, R.drawable.up, R.drawable.fs, R.drawable.cm };
	private static final int[] LETTER_IMAGES = { R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e,
			R.drawable.f, R.drawable.g, R.drawable.h, R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.l,
			R.drawable.m, R.drawable.n, R.drawable.o, R.drawable.p, R.drawable.q, R.drawable.r, R.drawable.s,
			R.drawable.t, R.drawable.u, R.drawable.v, R.drawable.w, R.drawable.x, R.drawable.y, R.drawable.z };
	private static final int[] DIGIT_IMAGES = { R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three,
			R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine };

	AndroidGLGame parent;
	/**
	 * Indexed by char code. Empty slots, and codes of 128 or more, have no glyph and advance as a
	 * space.
	 */
	GLSprite[] glyphs = new GLSprite[128];

	private float jigglePhase = 0;
	private int[] lineEnds = new int[MAX_LINES];
	private float[] lineWidths = new float[MAX_LINES];

	public TextRenderer(AndroidGLGame parent)
	{
		this.parent = parent;
	}

	public void setupImages(GL10 gl)
	{
		Context context = parent.getContext();

		for (int i = 0; i < LETTER_IMAGES.length; i++)
		{
			glyphs['a' + i] = parent.createSprite(gl, context, LETTER_IMAGES[i], LETTER_WIDTH, GLYPH_HEIGHT);
			// Upper case shares the lower case sprites.
			glyphs['A' + i] = glyphs['a' + i];
		}
		for (int i = 0; i < DIGIT_IMAGES.length; i++)
		{
			glyphs['0' + i] = parent.createSprite(gl, context, DIGIT_IMAGES[i], LETTER_WIDTH, GLYPH_HEIGHT);
		}
		for (int i = 0; i < MARKS.length; i++)
		{
			glyphs[MARKS[i]] = parent.createSprite(gl, context, MARK_IMAGES[i], MARK_WIDTH, GLYPH_HEIGHT);
		}
	}

	public void update(float elapsed)
	{
		jigglePhase += JIGGLE_SPEED * elapsed;
		// Wrapping keeps the phase small, so the float sine stays precise.
		if (jigglePhase > 2 * Math.PI)
		{
			jigglePhase -= 2 * Math.PI;
		}
	}

	private GLSprite glyph(char c)
	{
		return c < glyphs.length ? glyphs[c] : null;
	}

	private float advance(char c, float scale)
	{
		GLSprite glyph = glyph(c);
		return (glyph == null ? SPACE_WIDTH : glyph.getWidth()) * scale;
	}

	public void drawString(GL10 gl, float x, float y, char[] text, boolean center, float scale)
	{
		drawString(gl, x, y, text, center, scale, false, false);
	}

	/**
	 * Draws the text with its bottom at y, starting at x or centred on it. Multiline text breaks
	 * at the last space before a line grows wider than the bubble; each line drops LINE_HEIGHT.
	 */
	public void drawString(GL10 gl, float x, float y, char[] text, boolean center, float scale, boolean multiline,
			boolean jiggle)
	{
		int lines = 0;
		int lineStart = 0;
		int lastSpace = -1;
		float width = 0;
		float widthAtSpace = 0;
		int i = 0;
		// Stops at the array's end or at the first zero char, so a longer reused buffer can hold
		// shorter text.
		for (; i < text.length && text[i] != 0; i++)
		{
			if (text[i] == ' ')
			{
				lastSpace = i;
				widthAtSpace = width;
			}
			width += advance(text[i], scale);
			// A break needs a space after the line's start, so one word wider than the bubble
			// stays whole. The last of the MAX_LINES slots is kept for the rest of the text.
			if (multiline && width > MAX_LINE_WIDTH && lastSpace > lineStart && lines < MAX_LINES - 1)
			{
				lineEnds[lines] = lastSpace;
				lineWidths[lines++] = widthAtSpace;
				width -= widthAtSpace + advance(' ', scale);
				lineStart = lastSpace + 1;
			}
		}
		// The last line runs to the end of the text. Without multiline it is the only line.
		lineEnds[lines] = i;
		lineWidths[lines++] = width;

		int start = 0;
		for (int line = 0; line < lines; line++)
		{
			float left = center ? x - lineWidths[line] / 2 : x;
			for (int c = start; c < lineEnds[line]; c++)
			{
				GLSprite glyph = glyph(text[c]);
				if (glyph != null)
				{
					// Adding the index c to the phase puts each letter at its own point of the
					// wave.
					float bob = jiggle ? (float) Math.sin(jigglePhase + c) * JIGGLE_HEIGHT * scale : 0;
					parent.drawSprite(gl, glyph, left, AndroidGLGame.LEFT, y + bob, AndroidGLGame.BOTTOM, 0, scale,
							scale);
				}
				left += advance(text[c], scale);
			}
			// Skips the space the line broke at.
			start = lineEnds[line] + 1;
			y -= LINE_HEIGHT * scale;
		}
	}

	/**
	 * The number of digits in a value of zero or more.
	 */
	public static int stringSize(int value)
	{
		int size = 1;
		// Example: 507 gives 3 and 0 gives 1.
		while (value >= 10)
		{
			value /= 10;
			size++;
		}
		return size;
	}

	/**
	 * Writes the value's last length digits into out, most significant first.
	 */
	public static void getChars(int value, int length, char[] out)
	{
		// Example: 1234 with length 3 writes "234", and 7 with length 3 writes "007".
		for (int i = length - 1; i >= 0; i--)
		{
			out[i] = (char) ('0' + value % 10);
			value /= 10;
		}
	}
}
