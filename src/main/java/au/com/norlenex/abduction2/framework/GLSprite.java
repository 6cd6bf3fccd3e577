/*
 * Holds what AndroidGLGame needs to draw one sprite: the shared quad buffer, its side length, the
 * texture name and the size used for anchoring. quadHeight also keys the draw cache of bound
 * buffers.
 */
package au.com.norlenex.abduction2.framework;

import java.nio.FloatBuffer;

public class GLSprite {

	private FloatBuffer quad;

	public int getTexture() {
		return texture;
	}

	private int texture;
	private int width;
	private int height;
	private int quadHeight;

	public FloatBuffer getQuad() {
		return quad;
	}

	public GLSprite(FloatBuffer quad, int texture, int width, int height,
			int quadHeight) {
		this.quad = quad;
		this.width = width;
		this.height = height;
		this.texture = texture;
		this.quadHeight = quadHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getQuadHeight() {
		return quadHeight;
	}

}
