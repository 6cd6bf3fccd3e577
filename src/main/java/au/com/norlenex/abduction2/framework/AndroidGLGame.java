/*
 * Runs an OpenGL ES game on a SurfaceView. surfaceCreated starts a thread on run, which sets up
 * EGL and calls init once, then loops drawing, swapping buffers and calling updatePhysics until
 * surfaceDestroyed clears running and joins it; run then tears EGL down. Subclasses supply
 * drawFrame and updatePhysics and draw through the sprite methods here. The UI thread passes the
 * surface size under the object's lock, and a resize flag makes the loop rebuild the projection
 * before its next frame. Sprites share one square vertex buffer per power-of-two size, and
 * lastQuad and lastTexture let repeated draws skip rebinding.
 */
package au.com.norlenex.abduction2.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class AndroidGLGame extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	/**
	 * Anchors for the drawSprite markers; TOP and MIDDLE apply to y. BOTTOM shares the value 2
	 * with RIGHT, so each marker is read only by the argument it is passed in.
	 */
	public static final int LEFT = 0;
	public static final int MIDDLE = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 3;
	public static final int BOTTOM = 2;

	/**
	 * Four x,y,z vertices of an N-sided square in triangle-strip order: (0,0), (N,0), (0,N),
	 * (N,N).
	 */
	float[] q1616 = { 0, 0, 0, 16, 0, 0, 0, 16, 0, 16, 16, 0, };
	float[] q3232 = { 0, 0, 0, 32, 0, 0, 0, 32, 0, 32, 32, 0, };
	float[] q6464 = { 0, 0, 0, 64, 0, 0, 0, 64, 0, 64, 64, 0, };
	float[] q128128 = { 0, 0, 0, 128, 0, 0, 0, 128, 0, 128, 128, 0, };
	float[] q256256 = { 0, 0, 0, 256, 0, 0, 0, 256, 0, 256, 256, 0, };
	float[] q512512 = { 0, 0, 0, 512, 0, 0, 0, 512, 0, 512, 512, 0, };
	float[] q10241024 = { 0, 0, 0, 1024, 0, 0, 0, 1024, 0, 1024, 1024, 0, };
	private FloatBuffer quad16;
	private FloatBuffer quad32;
	private FloatBuffer quad64;
	private FloatBuffer quad128;
	private FloatBuffer quad256;
	private FloatBuffer quad512;
	private FloatBuffer quad1024;

	protected float scale = 1.0f;

	/**
	 * The bottom vertices get t = 1 and the top ones t = 0, so the bitmap's first row, its top,
	 * lands on the quad's top in the y-up projection from resize.
	 */
	float[] texCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };
	protected FloatBuffer texBuff;

	protected EGLContext glContext; // GL context
	protected volatile boolean running; // is the surface looping
	protected SurfaceHolder sHolder; // surface

	public Thread t = null; // loop thread
	private int fps; // frames per second
	private int width, height; // width of surface
	private float canvasWidth, canvasHeight; // view width of surface
	boolean resize;

	/**
	 * 0 matches no sprite, since quads are at least 16 and GL never generates texture name 0, so
	 * the first draw binds both.
	 */
	private int lastQuad = 0;
	private int lastTexture = 0;

	public AndroidGLGame(Context c, int frames, float width, float height) {

		super(c);
		sHolder = getHolder();
		sHolder.addCallback(this); // Install a SurfaceHolder.Callback so we get
									// notified when the
		// underlying surface is created and destroyed
		sHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU); // to use OpenGL ES
															// tell androd
		quad16 = makeFloatBuffer(q1616);
		quad32 = makeFloatBuffer(q3232);
		quad64 = makeFloatBuffer(q6464);
		quad128 = makeFloatBuffer(q128128);
		quad256 = makeFloatBuffer(q256256);
		quad512 = makeFloatBuffer(q512512);
		quad1024 = makeFloatBuffer(q10241024);

		texBuff = makeFloatBuffer(texCoords);

		// A negative value, as from the three-argument constructor, turns off frame pacing in run.
		fps = frames;

		canvasWidth = width;
		canvasHeight = height;

	}

	public AndroidGLGame(Context c, float width, float height) {

		this(c, -1, width, height);

	}

	/**
	 * GL pointer calls need a direct, native-order buffer. It uses 4 bytes per float and is
	 * rewound so GL reads from the first value.
	 */
	protected static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	/**
	 * Picks the smallest quad whose side covers both w and h, e.g. w 100 and h 40 give 128, then
	 * uploads the bitmap and recycles it, since GL now holds the pixels. The whole texture is
	 * stretched over that quad; w and h only choose it and set anchor offsets. Needs the GL
	 * context current on the calling thread.
	 */
	public GLSprite createSprite(GL10 gl, Context context, int img, int w, int h) {

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), img);
		GLSprite newSprite;

		FloatBuffer fb;
		int qH;
		if (w > 512 || h > 512) {
			fb = quad1024;
			qH = 1024;
		} else if (w > 256 || h > 256) {
			fb = quad512;
			qH = 512;
		} else if (w > 128 || h > 128) {
			fb = quad256;
			qH = 256;
		} else if (w > 64 || h > 64) {
			fb = quad128;
			qH = 128;
		} else if (w > 32 || h > 32) {
			fb = quad64;
			qH = 64;
		} else if (w > 16 || h > 16) {
			fb = quad32;
			qH = 32;
		} else {
			fb = quad16;
			qH = 16;
		}
		newSprite = new GLSprite(fb, loadTexture(gl, bmp), w, h, qH);

		bmp.recycle();
		return newSprite;

	}

	protected static int loadTexture(GL10 gl, Bitmap bmp) {

		int[] tmp_tex = new int[1];
		gl.glGenTextures(1, tmp_tex, 0); // Taking a texture name
		int tex = tmp_tex[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex); // Binding the texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR); // linearly filtered for minification
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR); // linearly filtered for magnification
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE); // clamp at the edges in the
										// horizontal direction
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE); // and in the vertical direction
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0); // This is done to
															// copy the
															// bitmap data into
															// the texture

		return tex;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Pairs with the read in run so the loop sees width and height from the same change.
		synchronized (this) {
			this.width = width;
			this.height = height;
			resize = true;
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {

		// start the loop thread
		running = true;
		t = new Thread(this);
		t.start();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Joining waits until run has released the EGL surface and context before the surface goes
		// away.
		running = false;
		lastQuad = 0;
		try {
			t.join();
		} catch (InterruptedException e) {
		}
		t = null;
		// The next thread makes a new context, so the cached quad and texture must be bound
		// afresh.
		lastQuad = 0;
		lastTexture = 0;

	}

	public void run() {

		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(dpy, version);
		int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		egl.eglChooseConfig(dpy, configSpec, configs, 1, num_config);
		EGLConfig config = configs[0];
		EGLContext glCtx = egl.eglCreateContext(dpy, config,
				EGL10.EGL_NO_CONTEXT, null);

		EGLSurface surface = egl.eglCreateWindowSurface(dpy, config, sHolder,
				null);
		egl.eglMakeCurrent(dpy, surface, surface, glCtx);

		GL10 gl = (GL10) glCtx.getGL();

		init(gl, egl, dpy, surface);

		// Frame period in ms: fps 30 gives 33. Without fps it stays -1 and the sleep below never
		// runs.
		int delta = -1;
		if (fps > 0) {
			delta = 1000 / fps;
		}

		long time = System.currentTimeMillis();
		int w, h;
		while (running) {
			synchronized (this) {
				w = width;
				h = height;
			}

			// set the delay between frames (if specified)
			if (System.currentTimeMillis() - time < delta) {
				try {
					Thread.sleep(delta - (System.currentTimeMillis() - time));
				} catch (InterruptedException e) {
				} catch (IllegalArgumentException e) {

				}
			}

			drawFrame(gl, w, h);

			egl.eglSwapBuffers(dpy, surface);
			// A lost context ends the hosting activity.
			if (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
				Context c = getContext();
				if (c instanceof Activity) {
					((Activity) c).finish();
				}
			}

			// Taken after the swap, so the time spent in updatePhysics counts toward the next
			// frame's wait.
			time = System.currentTimeMillis();

			updatePhysics();

		}
		// clean up!
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(dpy, surface);
		egl.eglDestroyContext(dpy, glCtx);
		egl.eglTerminate(dpy);

	}

	private void drawFrame(GL10 gl, int w, int h) {

		if (resize) {
			resize(gl, w, h);
			resize = false;
		}
		drawFrame(gl);

	}

	/**
	 * A 480x320 canvas at scale 2 shows 960x640 game units, so sprites look half as big; the
	 * change is applied on the next frame.
	 */
	protected void changeScale(float scale) {
		this.scale = scale;
		resize = true;
	}

	protected abstract void drawFrame(GL10 gl);

	protected abstract void updatePhysics();

	protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {

	}

	public void drawSprite(GL10 gl, final GLSprite sprite, final float xLoc,
			final int xMarker, final float yLoc, final int yMarker,
			final float rot, final float scalex, final float scaley) {
		drawSprite(gl, sprite, xLoc, xMarker, yLoc, yMarker, rot, scalex,
				scaley, false, false, false, 0);
	}

	protected void drawSprite(GL10 gl, final GLSprite sprite,
			final float xLoc, final int xMarker, final float yLoc,
			final int yMarker, final float rot, final float scalex,
			final float scaley, boolean specialMode) {
		drawSprite(gl, sprite, xLoc, xMarker, yLoc, yMarker, rot, scalex,
				scaley, specialMode, false, false, 0);
	}

	/**
	 * Anchors the sprite at (xLoc, yLoc). xMarker RIGHT or MIDDLE puts the right edge or centre
	 * there, and any other value the left edge; yMarker TOP or MIDDLE puts the top or centre
	 * there, and any other value the bottom. A 40-wide sprite at xLoc 100 with MIDDLE starts at x
	 * 80; half sizes use integer division, so a width of 41 shifts by 20.
	 */
	public void drawSprite(GL10 gl, final GLSprite sprite, final float xLoc,
			final int xMarker, final float yLoc, final int yMarker,
			final float rot, final float scalex, final float scaley,
			boolean specialMode, boolean flip, boolean threeD, float threeDAmount) {
		// bind the previously generated texture

		if (sprite.getQuadHeight() != lastQuad) {
			// Each quad side has one shared buffer, so the side tells whether the pointer must
			// change.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sprite.getQuad());
			lastQuad = sprite.getQuadHeight();
		}
		if (sprite.getTexture() != lastTexture) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTexture());
			lastTexture = sprite.getTexture();
		}

		gl.glPushMatrix();

		float x = 0;
		float y = 0;
		if (xMarker == RIGHT) {
			x = xLoc - sprite.getWidth();
		} else if (xMarker == MIDDLE) {
			x = xLoc - sprite.getWidth() / 2;
		} else {
			x = xLoc;
		}

		if (yMarker == TOP) {
			y = yLoc - sprite.getHeight();
		} else if (yMarker == MIDDLE) {
			y = yLoc - sprite.getHeight() / 2;
		} else {
			y = yLoc;
		}

		if (rot == 0f && scalex == 1f && scaley == 1f) {
			gl.glTranslatef(x, y, 0f);
		} else {
			// Move to the centre, rotate and scale there, then move back, so both act about the
			// centre.
			gl.glTranslatef((sprite.getWidth() / 2) + x,
					(sprite.getHeight() / 2) + y, 0f);

			if (rot != 0.0f) {
				gl.glRotatef(rot, 0, 0, 1.0f);
			}
			if ((scalex != 1.0f || scaley != 1.0f) && !specialMode) {
				gl.glScalef(scalex, scaley, 1.0f);
			}
			// For a TOP anchor the move back is half of height * scaley * 0.9: height 40 and
			// scaley 0.5 move back 9 units, not 20.
			float heightScale = yMarker == TOP ? scaley * 0.9f : 1.0f;
			gl.glTranslatef(-(sprite.getWidth() / 2),
					-(sprite.getHeight() * heightScale) / 2.0f, 0f);

		}

		// Issued last, this scale reaches the vertices first, so special mode scales about the
		// quad's lower-left corner instead of its centre.
		if ((scalex != 1.0f || scaley != 1.0f) && specialMode) {
			gl.glScalef(scalex, scaley, 1.0f);
		}

		// Mirrors within the sprite width: vertex x becomes width - x, so 0 and width swap.
		if (flip) {

			gl.glScalef(-1f, 1, 1);
			gl.glTranslatef(-sprite.getWidth(), 0, 0);
		}
		// Draws twice: red only, shifted right by threeDAmount, then green and blue only, shifted
		// left by the same amount. The full colour mask is then restored for later draws.
		if (threeD) {
			gl.glColorMask(true, false, false, true);
			gl.glTranslatef(threeDAmount, 0, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glColorMask(false, true, true, true);
			gl.glTranslatef(-(2.0f * threeDAmount), 0, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glColorMask(true, true, true, true);

		} else {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); // Technically
															// using two
															// triangles
															// instead of
															// triangle_fan
		}

		gl.glPopMatrix();

	}

	/**
	 * Rebinds the buffer and texture on every call and rotates about the centre moved by
	 * (rotXOffset, rotYOffset); flip negates the x offset so the pivot mirrors with the image.
	 * Scale is about the centre. A marker value not listed here leaves that coordinate at 0.
	 */
	public void drawSpriteWithRotOffset(GL10 gl, final GLSprite sprite,
			final float xLoc, final int xMarker, final float yLoc,
			final int yMarker, final float rot, float rotXOffset,
			float rotYOffset, final float scalex, final float scaley,
			boolean flip) {
		// bind the previously generated texture
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sprite.getQuad());
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTexture());
		lastQuad = sprite.getQuadHeight();
		lastTexture = sprite.getTexture();

		gl.glPushMatrix();

		if (flip) {
			rotXOffset = -rotXOffset;
		}

		float x = 0;
		float y = 0;
		if (xMarker == RIGHT) {
			x = xLoc - sprite.getWidth();
		} else if (xMarker == MIDDLE) {
			x = xLoc - sprite.getWidth() / 2;
		} else if (xMarker == LEFT) {
			x = xLoc;
		}

		if (yMarker == TOP) {
			y = yLoc - sprite.getHeight();
		} else if (yMarker == MIDDLE) {
			y = yLoc - sprite.getHeight() / 2;
		} else if (yMarker == BOTTOM) {
			y = yLoc;
		}
		gl.glTranslatef(x, y, 0);
		gl.glTranslatef((sprite.getWidth() / 2), (sprite.getHeight() / 2), 0f);

		gl.glTranslatef(rotXOffset, rotYOffset, 0f);
		gl.glRotatef(rot, 0, 0, 1.0f);
		gl.glTranslatef(-rotXOffset, -rotYOffset, 0f);

		if (scalex != 1.0f || scaley != 1.0f) {
			gl.glScalef(scalex, scaley, 1.0f);
		}
		gl.glTranslatef(-(sprite.getWidth() / 2), -(sprite.getHeight() / 2), 0f);
		if (flip) {

			gl.glScalef(-1f, 1, 1);
			gl.glTranslatef(-sprite.getWidth(), 0, 0);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); // Technically using two
														// triangles instead of
														// triangle_fan

		gl.glPopMatrix();

	}

	/**
	 * Without centring, rotation and scale both act about the lower-left corner moved by
	 * (rotXOffset, rotYOffset); an offset of (0,0) turns and scales about the corner itself.
	 */
	public void drawSpriteWithScaleOffset(GL10 gl, final GLSprite sprite,
			final float xLoc, final int xMarker, final float yLoc,
			final int yMarker, final float rot, float rotXOffset,
			float rotYOffset, final float scalex, final float scaley,
			boolean flip) {
		// bind the previously generated texture
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sprite.getQuad());
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTexture());
		lastQuad = sprite.getQuadHeight();
		lastTexture = sprite.getTexture();

		gl.glPushMatrix();
		if (flip) {
			rotXOffset = -rotXOffset;
		}

		float x = 0;
		float y = 0;
		if (xMarker == RIGHT) {
			x = xLoc - sprite.getWidth();
		} else if (xMarker == MIDDLE) {
			x = xLoc - sprite.getWidth() / 2;
		} else if (xMarker == LEFT) {
			x = xLoc;
		}

		if (yMarker == TOP) {
			y = yLoc - sprite.getHeight();
		} else if (yMarker == MIDDLE) {
			y = yLoc - sprite.getHeight() / 2;
		} else if (yMarker == BOTTOM) {
			y = yLoc;
		}
		gl.glTranslatef(x, y, 0);

		gl.glTranslatef(rotXOffset, rotYOffset, 0f);
		gl.glRotatef(rot, 0, 0, 1.0f);
		if (scalex != 1.0f || scaley != 1.0f) {
			gl.glScalef(scalex, scaley, 1.0f);
		}
		gl.glTranslatef(-rotXOffset, -rotYOffset, 0f);

		if (flip) {

			gl.glScalef(-1f, 1, 1);
			gl.glTranslatef(-sprite.getWidth(), 0, 0);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); // Technically using two
														// triangles instead of
														// triangle_fan

		gl.glPopMatrix();

	}

	/**
	 * Maps the whole w by h pixel surface onto 0..canvasWidth*scale across and
	 * 0..canvasHeight*scale up, with y growing upward, so game coordinates do not depend on screen
	 * pixels.
	 */
	protected void resize(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, canvasWidth * scale, 0, canvasHeight * scale);

	}
}
