/*
 * Runs the tilt calibration screen, where a player bounces on the spot while the accelerometer
 * steers it sideways. Each sensor reading goes through onSensorChanged into the player's sideways
 * acceleration, and updatePhysics turns that into movement each frame. Touches drag a sensitivity
 * slider from 0 to 10 or press a button that stores the current tilt as the neutral offset.
 * drawFrame paints backdrop, background layers, player, foreground layers and UI in that order.
 * Back saves sensitivity and offset to the default shared preferences and finishes the launcher.
 * setSensor must run before onPause or onResume, because both use the sensor manager it stores.
 */
package au.com.norlenex.abduction2;

import android.content.SharedPreferences;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.objects.Player;
import au.com.norlenex.abduction2.objects.SceneryLayer;
import au.com.norlenex.abduction2.types.Character;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class CalibrationExtCore extends CalibrationCore implements SensorListener {
	/**
	 * Negated x reading from the latest sensor event; the calibrate button copies it into
	 * mCalibrationOffset.
	 */
	private float mLastOffset;

	public CalibrationExtCore(CalibrationLauncher parent, float width, float height) {
		super(parent, width, height);
	}

	GLSprite mCalibButton;
	GLSprite mCalibButtonOn;
	GLSprite mSensitivitySlider;
	GLSprite mSensitivityBar;
	private GLSprite mWaterBg;

	private boolean calibButtonOn = false;
	private boolean sensButtonOn = false;

	private int mSensitivity = 5;
	private Player player1 = new Player(10, 13, 17, REGULAR_BOUNCESPEED, new Vector<>(), 0, 0, -1);
	private SensorManager mSensorManager;
	private float mCalibrationOffset;
	private long mLastCrank;
	private boolean mCalledFinish;
	
	@Override
	protected void updatePhysics() {
		// Timing code
		long now = System.currentTimeMillis();
		// Elapsed time in seconds; a 16 ms frame gives 0.016.
		float secondsSinceLastUpdate = ((float)(now - mLastTime))/1000;
		textRenderer.update(secondsSinceLastUpdate);
		player1.setBounceSpeed(REGULAR_BOUNCESPEED);
		player1.update(secondsSinceLastUpdate);

		float currentHeight = mCurrentHeight;
		
		// Sideways step is DdX × dt × sideways ability × sensitivity, so a sensitivity of 0
		// freezes sideways motion whatever the tilt.
		float adjustedDDX = player1.getDdX() * secondsSinceLastUpdate * (player1.getSidewaysAbility() * mSensitivity);
		// With 900 and a 0.016 s frame, vertical speed drops by 14.4 each frame.
		float adjustedDDY = -PHYS_DOWN_ACCEL_SEC * secondsSinceLastUpdate;

		// The speed before gravity is kept so the position step can average old and new speed.
		float oDY = player1.getDY();

		player1.setDY(player1.getDY() + adjustedDDY);
		
		// The x offset decays toward zero at 2 units per second and is clamped so it never crosses
		// zero; 0.01 with dt 0.016 would become −0.022 and is set to 0.
		if (player1.getXOffSet() > 0) {
			player1.setXOffSet(player1.getXOffSet() - 2*secondsSinceLastUpdate);
			if (player1.getXOffSet() < 0) {
				player1.setXOffSet(0);
			}
		} else {
			player1.setXOffSet(player1.getXOffSet() + 2*secondsSinceLastUpdate);
			if (player1.getXOffSet() > 0) {
				player1.setXOffSet(0);
			}
		}

		player1.setX(player1.getX() + adjustedDDX);
		// Trapezoidal step: y grows by the mean of old and new speed times dt.
		player1.setY(player1.getY() + (player1.getDY()+oDY)*secondsSinceLastUpdate/2);
		
        // Check if the player went off screen and rewrap
        if (player1.getX() > mCanvasWidth+player1.getCharacterHalfImageWidthForCollisionDetectionPurposes()+3) {
        	// With a half width of 16, passing x = 339 on a 320 canvas moves the player to −19,
        	// just off the left edge.
        	player1.setX(-(player1.getCharacterHalfImageWidthForCollisionDetectionPurposes()+3));
        } else if (player1.getX() < -3-player1.getCharacterHalfImageWidthForCollisionDetectionPurposes()) {
        	player1.setX(mCanvasWidth+player1.getCharacterHalfImageWidthForCollisionDetectionPurposes()+3);
        }
        
        // Check if he hit the bottom
        if (player1.getY() < -5) {
        	// The floor is y = −5, and the speed is reset to the fixed bounce speed, so each
        	// bounce reaches the same height however far the player fell.
        	player1.setY(-5);
			player1.setDY(player1.getBounceSpeed());
        } 
        
		// The timestamp is stored last so the next step measures time from this one.
		mLastTime = now;
	}
	
	/**
	 * Keys into soundPoolMap; initSounds loads the boing, crank and click sounds.
	 */
	public static final int SOUND_BOING=7;
	public static final int SOUND_CRANK=12;
	public static final int SOUND_CLICK=6;
	public static final int SOUND_MUSIC1=25;
	
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;

	private int mLoopId = -1;
	
	private MediaPlayer musicPlayer;
	private float mTimer = 0;
	
	@Override
	protected void setupSprites(GL10 gl) {
		textRenderer.setupImages(gl);
		hiresTextRenderer.setupImages(gl);

		// Regular and jump images share the character's width and a height of 34.
		player1.setImage(createSprite(gl, getContext(), Character.getRegularImageResource(player1.getCharacter()), 
				Character.getWidthForChar(player1.getCharacter()), 34),
			createSprite(gl, getContext(), Character.getJumpImageResource(player1.getCharacter()), Character.getWidthForChar(player1.getCharacter()), 34));

		mWaterBg = createSprite(gl, getContext(), R.drawable.waterbg, 512, 512);
		
		// An accessory whose resource is 0, like the "none" accessory, gets no image.
		if (player1.getAccessory() != null && player1.getAccessory().getImageResource() != 0) {
			player1.getAccessory().setImage(createSprite(gl, getContext(), player1.getAccessory().getImageResource(), 64, 64));
		}
		
		// Must run before the first drawFrame, which iterates mSceneryLayers.
		createLayers(gl);

		mSensitivityBar = createSprite(gl, getContext(), R.drawable.movableplatformpath, 64, 64);
		mSensitivitySlider = createSprite(gl, getContext(), R.drawable.slider, 64, 64);
		mCalibButton = createSprite(gl, getContext(), R.drawable.calibrate, 160, 52);
		mCalibButtonOn = createSprite(gl, getContext(), R.drawable.calibrate_s, 160, 52);
	}
	
	@Override
	public void releaseResources() {
		stopSoundLoops();
	}

	@Override
	protected void drawFrame(GL10 gl) {
		// Later draws cover earlier ones, so the player sits between background and foreground
		// layers.
		float currentHeight = mCurrentHeight;
		drawBackdrop(gl, currentHeight);
		drawBackground(gl, currentHeight);
		drawPlayer(gl);
		drawForeground(gl, currentHeight);
		drawUI(gl, currentHeight);
	}

	private void drawBackdrop(GL10 gl, float currentHeight) {
		gl.glClearColor(0.27f,0.39f,1.0f,1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		drawSprite(gl, mWaterBg, 0, LEFT, mCanvasHeight, TOP, 0, 1, 1.2f);
	
	}
	
	private void drawBackground(GL10 gl, float currentHeight) {
		for (SceneryLayer layer : mSceneryLayers) {
			if (!layer.isForeground())
				layer.draw(this, gl, currentHeight, false);
		}
	}
	
	private void drawPlayer(GL10 gl) {
		// Lean grows with tilt and sensitivity; the branches differ only in the sign of DdX, which
		// picks the flag passed to both the player sprite and the accessory.
		float rotAmount = player1.getDdX()*mSensitivity;

		if (player1.getDdX() < 0) {
			drawSprite(gl, player1.getImage(), player1.getX(), MIDDLE, player1.getY()+4, MIDDLE, -rotAmount, 1, 1, false, true, false, 4);
			if (player1.getAccessory() != null)
				player1.getAccessory().draw(this, gl, player1.getX(), player1.getY()+4, -rotAmount, true);
		} else {
			drawSprite(gl, player1.getImage(), player1.getX(), MIDDLE, player1.getY()+4, MIDDLE, -rotAmount, 1, 1, false, false, false, 4);
			if (player1.getAccessory() != null)
				player1.getAccessory().draw(this, gl, player1.getX(), player1.getY()+4, -rotAmount, false);
		}
	}
	
	private void drawForeground(GL10 gl, float currentHeight) {
		for (SceneryLayer layer : mSceneryLayers) {
			if (layer.isForeground())
				layer.draw(this, gl, currentHeight, false);
		}	
	}


	private void drawUI(GL10 gl, float currentHeight) {
		float yLocation;
		float xLocation;
		
		xLocation=mCanvasWidth/2;
		yLocation=mCanvasHeight-90;
		textRenderer.drawString(gl, xLocation, yLocation, "Drag the slider to adjust the tilt sensitivity".toCharArray(), true, 0.7f, true, false);

		xLocation=mCanvasWidth/2;
		yLocation=mCanvasHeight-235;
		textRenderer.drawString(gl, xLocation, yLocation, "To change the neutral point, place phone on a flat surface and click below".toCharArray(), true, 0.7f, true, false);

		
		xLocation=mCanvasWidth/2;
		yLocation=10;
		textRenderer.drawString(gl, xLocation, yLocation, "Press back when finished".toCharArray(), true, 0.7f, true, true);

		if (calibButtonOn) {
			drawSprite(gl, mCalibButtonOn, mCanvasWidth/2, MIDDLE, mCanvasHeight-350, BOTTOM, 0, 1, 1);
		} else {
			drawSprite(gl, mCalibButton, mCanvasWidth/2, MIDDLE, mCanvasHeight-350, BOTTOM, 0, 1, 1);
		}
		
		// Three bar pieces 64 units apart form the slider track.
		drawSprite(gl, mSensitivityBar, mCanvasWidth/2-64, MIDDLE, mCanvasHeight-160, MIDDLE, 90, 1, 1);
		drawSprite(gl, mSensitivityBar, mCanvasWidth/2, MIDDLE, mCanvasHeight-160, MIDDLE, 90, 1, 1);
		drawSprite(gl, mSensitivityBar, mCanvasWidth/2+64, MIDDLE, mCanvasHeight-160, MIDDLE, 90, 1, 1);
		
		// Slider x is centre − 96 + 19 × sensitivity; on a 320 canvas, 0 gives 64, 5 gives 159 and
		// 10 gives 254.
		drawSprite(gl, mSensitivitySlider, mCanvasWidth/2-96+(mSensitivity*19), MIDDLE, mCanvasHeight-160, MIDDLE, 0, 1, 1);
	}


	@Override
	protected void initSounds() {
		// Up to four effect streams at once, played on the music stream so the volume keys control
		// them.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SOUND_BOING, soundPool.load(getContext(), R.raw.boing, 2));		
		soundPoolMap.put(SOUND_CRANK, soundPool.load(getContext(), R.raw.crank, 2));		
		soundPoolMap.put(SOUND_CLICK, soundPool.load(getContext(), R.raw.click, 2));		
	}

	private boolean haveLoaded = false;
	
	@Override
	public void doStart() {
		super.doStart();

    	haveLoaded = true;
	}
	
	public void playSound(int sound, boolean variance) {
		if (soundFXEnabled) {
			float pitch = 1.0f;
			if (variance) {
				// Variance moves pitch into the range 0.5 up to, but not including, 1.0.
				pitch += (float) (Math.random() * 0.5 - 0.5);
			}
			
			playSound(sound, pitch);
		}
	}

	public void playSound(int sound, float pitch) {
		if (soundFXEnabled) {
			int streamVolume = 1;
			soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, pitch);
		}
	}
	
	@Override
	public void startSoundLoops() {
		if (soundMusicEnabled) {
			// Pick one of the background music tracks at random
			int num = (int)Math.floor(Math.random()*4);
			switch (num) {
			case 1:
				musicPlayer = MediaPlayer.create(getContext(), R.raw.abd_mus2);
				break;
			case 2:
				musicPlayer = MediaPlayer.create(getContext(), R.raw.abd_mus3);
				break;
			case 3:
				musicPlayer = MediaPlayer.create(getContext(), R.raw.abd_mus4);
				break;
			default:
				musicPlayer = MediaPlayer.create(getContext(), R.raw.abd_mus1);
			}
			// The player is only prepared here; onResume is what starts it.
			musicPlayer.setVolume(0.6f, 0.6f);
			musicPlayer.setLooping(true);
		}
	}
	
	public void stopSoundLoops() {
		// Fields are nulled after release, so a second call does nothing.
		if (soundPool != null) {
			soundPool.stop(mLoopId);
			soundPool.release();
			soundPool = null;
		}
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		// On back, save and close
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back before doStart has run is still consumed but saves nothing.
			if (haveLoaded) {
				finishUp();
			}
			return true;
		}

		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		float localX = msg.getX();
		float localY = msg.getY();

		// Touches are scaled into 320-wide canvas units on screens of any other width. Both axes
		// use the width ratio because the canvas keeps the screen's aspect ratio.
		if (mWidth != 320) {
			localX = localX*(320/mWidth);
			localY = localY*(320/mWidth);
		}
		
	    switch(msg.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	// Touch y counts down from the top. The calibrate box is y 280 to 380 and within 60
	    	// units of the centre, while the sensitivity band is y 120 to 220 at any x.
	    	if (localY > 280 && localY < 380 && localX > mCanvasWidth/2-60 && localX < mCanvasWidth/2+60) {
	    		calibButtonOn  = true;
	    	}
	    	if (localY > 120 && localY < 220) {
	    		sensButtonOn = true;
	    	}	    	
	    	break;
	    case MotionEvent.ACTION_MOVE:
	    	if (sensButtonOn) {
	    		// Inverts the slider placement; x = 160 gives 4.89, which truncates to 4. The
	    		// result is then clamped to 0..10.
	    		mSensitivity = (int)((localX-64)/19.6);
	    		if (mSensitivity < 0) {
	    			mSensitivity = 0;
	    		}
	    		if (mSensitivity > 10) {
	    			mSensitivity = 10;
	    		}
	    		long now = System.currentTimeMillis();
	    		// While dragging, the crank sound plays at most once per 800 ms.
	    		if (now-mLastCrank > 800) {
	    			playSound(SOUND_CRANK, false);
	    			mLastCrank = now;
	    		}
	    	}
	    	break;
	    case MotionEvent.ACTION_UP:
	    	// The offset is set only if the press began on the button and ends inside it, so
	    	// sliding off cancels it.
	    	if (calibButtonOn && localY > 280 && localY < 380 && localX > mCanvasWidth/2-60 && localX < mCanvasWidth/2+60) {
	    		// Since onSensorChanged adds this offset to the raw x, holding the phone at this
	    		// tilt later gives zero; a reading of 0.3 stores −0.3.
	    		mCalibrationOffset = mLastOffset;
    			playSound(SOUND_CLICK, false);
	    	}
	    	calibButtonOn = false;
	    	sensButtonOn = false;
			break;
	    }
		return true;
	}

	private boolean mFinishing = false;
	
	@Override
	public void finishUp() {
		// Saved under "sensitivity" and "calibration" with a synchronous commit before the
		// launcher is finished.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mParent.getBaseContext()).edit();
		prefs.putInt("sensitivity", mSensitivity);	
		prefs.putFloat("calibration", mCalibrationOffset);
		prefs.commit();
		
		mFinishing  = true;
		
		mParent.finish();
	}

	@Override
	public void unPause() {
		// Resetting the timestamp keeps the paused time out of the next physics step.
		mLastTime = System.currentTimeMillis();
	}
	
	public void setSensor(SensorManager sensorManager) {
        mSensorManager = sensorManager;
        mSensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	}

	public void setSensitivity(int sensitivity) {
		mSensitivity = sensitivity;
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) { }

	public void setCalibrationOffset(float calibrationOffset) {
		mCalibrationOffset = calibrationOffset;
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		mLastOffset = -values[0];
		// Sideways acceleration is the raw x plus the calibration offset plus the player's
		// decaying x offset.
		player1.setDdX(values[0]+mCalibrationOffset+player1.getXOffSet());
	}

	public void setAccessory(Accessory accessory) {
		player1.setAccessory(accessory);
	}
	
	public void setCharacter(int character) {
		player1.setCharacter(character);
	}

	@Override
	public void onPause() {
		// Paused, not stopped, so that onResume can start it again; one not started yet is left.
		if (musicPlayer != null && musicPlayer.isPlaying())
			musicPlayer.pause();
        // Readings stop while paused; onResume registers again.
        mSensorManager.unregisterListener(this);
	}
	
	@Override
	public void onResume() {
        mSensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		if (soundMusicEnabled && musicPlayer != null)
			musicPlayer.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
	

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
