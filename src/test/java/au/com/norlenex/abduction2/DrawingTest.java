/*
 * Calls the engine's drawing, hit testing and text layout directly, with no game loop and no real
 * GL context. The GL below answers every call with 0, false or null, and the game's per-frame
 * hooks are empty. JUnit makes a new instance for each test, so the recorded texture and colours
 * start fresh each time.
 */
package au.com.norlenex.abduction2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Particle;
import au.com.norlenex.abduction2.tools.HiResTextRenderer;
import au.com.norlenex.abduction2.tools.ToolTip;
import au.com.norlenex.abduction2.tools.ToolTipRenderer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine's drawing, the objects it draws and the text and tooltips on them, on a GPU that
 * remembers the texture bound last and each colour set.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	/**
	 * The second argument of glBindTexture, which is the texture name rather than the target.
	 */
	private int texture;
	private final List<float[]> colours = new ArrayList<float[]>();

	/**
	 * Int and boolean methods need a boxed default, because a proxy that returns null for a
	 * primitive return type throws NullPointerException. Void methods can take null.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("glBindTexture")) {
						texture = (Integer) args[1];
					} else if (method.getName().equals("glColor4f")) {
						colours.add(new float[] { (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3] });
					}
					return method.getReturnType() == int.class ? Integer.valueOf(0)
							: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}
			});

	/**
	 * A 320 by 480 game, the same size the tooltip checks pass in, with empty frame and physics
	 * hooks so that nothing runs on its own.
	 */
	private final AndroidGLGame game = new AndroidGLGame(RuntimeEnvironment.getApplication(), 320, 480) {
		@Override
		protected void drawFrame(GL10 gl) {
		}

		@Override
		protected void updatePhysics() {
		}
	};

	/**
	 * The 12-float buffer stays empty, and size is passed for all three of GLSprite's size
	 * arguments.
	 */
	private static GLSprite sprite(int texture, int size) {
		return new GLSprite(FloatBuffer.allocate(12), texture, size, size, size);
	}

	/**
	 * Each offset draw binds another sprite's texture, 2 or 3. The check after it fails if drawing
	 * cow again leaves that texture bound instead of rebinding 1.
	 */
	@Test
	public void aSpriteDrawnAfterAnOffsetDrawIsBoundAgain() {
		GLSprite cow = sprite(1, 32);
		game.drawSprite(gl, cow, 100, AndroidGLGame.MIDDLE, 100, AndroidGLGame.MIDDLE, 0, 1, 1);
		game.drawSpriteWithRotOffset(gl, sprite(2, 64), 100, AndroidGLGame.MIDDLE,
				100, AndroidGLGame.MIDDLE, 30, 5, 5, 1, 1, false);
		game.drawSprite(gl, cow, 100, AndroidGLGame.MIDDLE, 100, AndroidGLGame.MIDDLE, 0, 1, 1);
		assertEquals(1, texture);
		game.drawSpriteWithScaleOffset(gl, sprite(3, 64), 100, AndroidGLGame.MIDDLE,
				100, AndroidGLGame.MIDDLE, 0, 5, 5, 2, 2, false);
		game.drawSprite(gl, cow, 100, AndroidGLGame.MIDDLE, 100, AndroidGLGame.MIDDLE, 0, 1, 1);
		assertEquals(1, texture);
	}

	@Test
	public void aFadingParticleWithNoColourKeepsItsSpritesColours() {
		Particle smoke = new Particle(sprite(1, 32), 0, 100, 100, 0, 0, 1, 0, false, 0.5f);
		smoke.draw(game, gl, false);
		// The first colour the particle sets must be white at alpha 0.5, so its RGB stays at full
		// strength.
		assertArrayEquals(new float[] { 1, 1, 1, 0.5f }, colours.get(0), 0);
	}

	@Test
	public void aBonusPlacedWithItsSpriteIsHitAcrossItsWidth() {
		Bonus star = new Bonus(0, sprite(1, 32), -1, 100, 500, Bonus.TYPE_STAR);
		// The box runs from 110 to 130 across and does not contain the bonus's x of 100, so the
		// hit can only come from the 32-pixel width of its sprite.
		assertTrue(star.checkForCollision(0, 110, 490, 130, 510));
	}

	@Test
	public void theContinueButtonOfATooltipSetHighUpIsTappedWhereItIsDrawn() {
		// The tooltip sits near the top, so its continue button is not at the bottom. A press and
		// release at y 440, where GameClock taps, leaves it active. The same pair at y 225 closes
		// it.
		ToolTipRenderer tooltips = new ToolTipRenderer(game, null);
		tooltips.setTooltip(new ToolTip(1, "Look here", 100, 50));
		tooltips.checkDownStatus(160, 440, 320, 480);
		assertFalse(tooltips.checkUpStatus(160, 440, 320, 480));
		assertTrue(tooltips.toolTipIsActive());

		tooltips.checkDownStatus(160, 225, 320, 480);
		assertTrue(tooltips.checkUpStatus(160, 225, 320, 480));
		assertFalse(tooltips.toolTipIsActive());
	}

	@Test
	public void centredTextWrapsAtSpacesOnItsLineIntoFourLinesAtMost() {
		HiResTextRenderer text = new HiResTextRenderer(game);
		// Images must be set up before drawString lays anything out.
		text.setupImages(gl);
		text.drawString(gl, 160, 300, "aaaaaaaaaaaaaaaaaaaa".toCharArray(), true, 1, true);
		// The text has no space, so nothing breaks even at 20 characters, and all four slots stay
		// -1.
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, ReflectionHelpers.<int[]>getField(text, "breaks"));

		text.drawString(gl, 160, 300, "aaaa aaaa aaaa aaaa aaaa aaaa".toCharArray(), true, 1, true);
		// Each break is the index just after a space, and the first three spaces fall at 4, 9 and
		// 14. Only three breaks are stored even though there are five spaces, which makes four
		// lines, and the last slot stays -1.
		assertArrayEquals(new int[] { 5, 10, 15, -1 }, ReflectionHelpers.<int[]>getField(text, "breaks"));
	}
}
