/*
 * Base for the calibration screen's OpenGL game loop. The constructor fixes a logical canvas 320
 * units wide, whose height follows the screen's aspect ratio. init sets up 2D drawing state and
 * shows a loading sprite at once. It then calls initSounds (only when effects are on),
 * setupSprites and doStart in that order. Most other hooks are empty here and take their behaviour
 * from a subclass.
 */
package au.com.norlenex.abduction2;

import android.opengl.GLU;
import android.os.Bundle;

import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.SceneryLayer;
import au.com.norlenex.abduction2.tools.HiResTextRenderer;
import au.com.norlenex.abduction2.tools.TextRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class CalibrationCore extends AndroidGLGame {
	protected long mLastTime;
	/**
	 * Gravity in canvas units per second squared and the upward speed given on each bounce, both
	 * used by subclass physics.
	 */
	protected int PHYS_DOWN_ACCEL_SEC = 900;
	
	protected int REGULAR_BOUNCESPEED = 600;

	protected static final int STATE_LOSE=1;
	protected static final int STATE_RUNNING=4;
	
	protected static final float MAX_JUMP=180;
	
	protected boolean soundFXEnabled = true;
	protected boolean soundMusicEnabled = true;

	/**
	 * Logical canvas size in drawing units; the constructor replaces these defaults.
	 */
	protected float mCanvasHeight = 480;
	protected float mCanvasWidth = 320;

	/**
	 * Real screen size in pixels, kept so touch positions can be scaled into canvas units.
	 */
	protected float mHeight=480;
	protected float mWidth=320;

	protected float mCurrentHeight=0;

	protected CalibrationLauncher mParent;

	protected SceneryLayer[] mSceneryLayers;

	/** The font we use to print text */
	protected TextRenderer textRenderer;	
	protected HiResTextRenderer hiresTextRenderer;
	
	public void setSound(boolean fx, boolean music) {
		soundFXEnabled = fx;
		soundMusicEnabled  = music;
	}
	
	public void finishUp() { }
	
	public CalibrationCore(CalibrationLauncher parent, float width, float height) {
		// The canvas height keeps the screen's shape at width 320; for example an 800×480 portrait
		// screen gives 320 × (800/480) ≈ 533.3.
		super(parent, 60, 320, 320*(height/width));
		mCanvasHeight = 320*(height/width);
		mCanvasHeight = 320*(height/width);
		mCanvasWidth = 320;
		mHeight=height;
		mWidth=width;
		mParent = parent;
		textRenderer = new TextRenderer(this);
		hiresTextRenderer = new HiResTextRenderer(this);
	}

	@Override
	protected void init(GL10 gl, EGL10 egl, EGLDisplay dpy, EGLSurface surface) {
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glClearColor(0.5f,0.5f,1.0f,1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_DEPTH_TEST);			//No Depth Testing
		gl.glDisable(GL10.GL_LIGHTING);  
		gl.glEnable(GL10.GL_BLEND);					//Enable Blending
		// Source colour is added unscaled, so sprite images are blended as if their colour is
		// already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    
		GLSprite loading = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
    	// Maps canvas units to the viewport with the origin at the bottom left and y going up.
    	GLU.gluOrtho2D(gl, 0.0f, mCanvasWidth, 0.0f, mCanvasHeight);

    	gl.glClearColor(0,0,0,1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

    	drawSprite(gl, loading, mCanvasWidth/2, MIDDLE, mCanvasHeight/2, MIDDLE, 0, 1, 1, false, false, false, 0);
    	
		// Swapping now shows the loading image while the sounds and sprites below are loaded.
		egl.eglSwapBuffers(dpy, surface);

		if (soundFXEnabled) {
			initSounds();
		}
		
		setupSprites(gl);

		// The modelview matrix is reset so drawing starts from identity.
		gl.glLoadIdentity();
		
		doStart();
	}
	
	protected void setupSprites(GL10 gl) {
	}	

	public void doStart() {
		// The 100 ms offset means the first physics step measures its elapsed time from a point
		// 100 ms after start.
		mLastTime = System.currentTimeMillis()+100;
		startSoundLoops();
	}

	protected void initSounds() {
	}

	public void createLayers(GL10 gl) {
		// Four layers from three images; the flag image is used twice with different numeric
		// settings and differing last flags.
		mSceneryLayers = new SceneryLayer[] { 
				new SceneryLayer(createSprite(gl, getContext(), R.drawable.everest, 512, 512), 0, 1400, .15f, 0, 0, false),
				new SceneryLayer(createSprite(gl, getContext(), R.drawable.everest_fore, 512, 512), 0, 900, .2f, 0, 0, false),
				new SceneryLayer(createSprite(gl, getContext(), R.drawable.everest_flag, 444, 512), 0, 500, 1.3f, -50, 450, true, 0.8f, false),
				new SceneryLayer(createSprite(gl, getContext(), R.drawable.everest_flag, 444, 512), 0, 500, 1.1f, -35, 450, true, 0.9f, true)
			};
	}

	public void startSoundLoops() {
	}
	
	@Override
	protected void drawFrame(GL10 gl) {
	}
	
	@Override
	protected void updatePhysics() {
	}

	public void releaseResources() {
	}
	
	public boolean onKeyDown(int keyCode) {
		return false;
	}
	
	public void unPause() {
	}
	
	public void restart() {
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}	

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}	
}
