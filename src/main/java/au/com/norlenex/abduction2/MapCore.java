/*
 * Presents the level-select world map as an OpenGL game view. The base loop calls updatePhysics to
 * advance timers, panning, zoom and the detail-panel slide, then drawFrame renders from that
 * shared state. Touches go, in order of priority, to an active tooltip, the unlock-announcement
 * panel, the scrolling map, or the detail panel of the selected pin. Button flags set on
 * ACTION_DOWN count only if the ACTION_UP lands in the same box. Choosing start launches the level
 * activity; updateLevelData applies results, unlocks levels, pins and shop items, stores them
 * through DbAdaptor and queues announcements.
 */
package au.com.norlenex.abduction2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.db.DbAdaptor;
import au.com.norlenex.abduction2.db.Profile;
import au.com.norlenex.abduction2.framework.AndroidGLGame;
import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Dust;
import au.com.norlenex.abduction2.tools.TextRenderer;
import au.com.norlenex.abduction2.tools.ToolTip;
import au.com.norlenex.abduction2.tools.ToolTipRenderer;
import au.com.norlenex.abduction2.types.CageUnlockConstants;
import au.com.norlenex.abduction2.types.GameProgress;
import au.com.norlenex.abduction2.types.Level;
import au.com.norlenex.abduction2.types.LevelConstants;
import au.com.norlenex.abduction2.types.LevelDescription;
import au.com.norlenex.abduction2.types.LevelSet;
import au.com.norlenex.abduction2.types.Unlockable;

import com.openfeint.api.resource.Achievement;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * performs the drawing of the map and handles player choices
 *
 */
public class MapCore extends AndroidGLGame {

	/**
	 * Created in initSounds only when effects are enabled at init time; playSound checks it for
	 * null so the map stays silent otherwise.
	 */
	private SoundPool soundPool;
	/**
	 * Maps the SOUND_* constants below to the sample ids returned by SoundPool.load, which is what
	 * SoundPool.play expects.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	
	/**
	 * Keys into soundPoolMap for playSound; each one has to be loaded in initSounds before it can
	 * be played.
	 */
	public static final int SOUND_CLICK = 1;
	public static final int SOUND_PERC_TICK = 2;
	public static final int SOUND_ZOOM_IN = 3;
	public static final int SOUND_ZOOM_OUT = 4;
	public static final int SOUND_PRIZE = 5;
	public static final int SOUND_CLICK2 = 6;
	
	// misc
	private Activity mParent;
	/**
	 * Wall-clock time of the previous physics step in milliseconds; updatePhysics turns the
	 * difference into seconds, so every animation rate in this class is per second.
	 */
	private long mLastTime;
	/**
	 * The logical canvas width is fixed at 320 units and the height is scaled from the screen
	 * aspect; all layout and touch tests use these units.
	 */
	private float mCanvasWidth;
	private float mCanvasHeight;
	/**
	 * Added to the pin scale in drawFrame; while a pin is selected it swings between about -0.5
	 * and 0, which gives the pulse.
	 */
	private float mPulseScale = 0;
	/**
	 * Displayed completion percentage, eased toward mCompleteTarget each frame so the number ticks
	 * up rather than jumping.
	 */
	private float mComplete;
	private float mCompleteTarget;
	/**
	 * Seconds left to show the completion text; it is held at 5 while the count is still rising
	 * and fades over the final 2 seconds.
	 */
	private float mCompleteTimer;
	/**
	 * Horizontal offset added to every detail-panel element: 320 puts the panel off the right edge
	 * and 0 shows it fully. It slides in at 600 units per second.
	 */
	private float mSliderX = 320;
	private boolean mPulseUp = true;
	private boolean mFlashOn = true;
	private boolean showUnlocks = false;
	private boolean soundFXEnabled = true;
	private boolean soundMusicEnabled = true;
		
	// scroll with touch
	private float scrollXOffset = -350;
	/**
	 * Map scroll position in canvas units, added to every map-space coordinate when drawing. Touch
	 * drags keep X in [-704, 0] and Y in [mCanvasHeight - 756, 0], which fits a 320-wide canvas
	 * over the 1024 by 756 background sprite.
	 */
	private float scrollYOffset = -100;
	/**
	 * Touch position at ACTION_DOWN on the open map; scrolling starts only after a 20-unit drag
	 * from here, so small jitters still count as taps.
	 */
	private float startX;
	private float startY;
	private float mLastY;
	private float mLastX;
	/**
	 * Scroll offsets that updatePhysics eases toward while a pin is selected or while the view
	 * zooms back out.
	 */
	private float mPanToX;
	private float mPanToY;
	/**
	 * Set once a drag passes the threshold; ACTION_UP then skips pin selection, so releasing a
	 * drag never picks a pin.
	 */
	private boolean mHaveMoved;
	
	// level data
	private int mSelectedPin = -1;
	/**
	 * Keeps the pin index during the zoom-out after mSelectedPin becomes -1. It returns to -1 only
	 * when the zoom reaches 1; until then, taps on the map are ignored and only that pin is drawn.
	 */
	private int mLastSelectedPin = -1;
	/**
	 * Scale of the background around the focused pin: 1 for the whole map, up to 2.5 while a pin
	 * is selected. Pins are drawn at half this value.
	 */
	private float mZoomLevel = 1;
	/**
	 * Canvas height used to flip touch y into bottom-up GL space and in the corner button hit
	 * tests.
	 */
	private float mCanvasHeightForTouchPurposes;
	
	// shine
	private float mShineRot;
	/**
	 * Index into the selected pin's levels array shown in the detail panel; it is reset to 0 when
	 * the zoom-out finishes.
	 */
	private int mSubLevel = 0;
	private float mShineAlpha = 1;
	
	// level unlocks
	private Vector<Unlockable> unLocks = new Vector<Unlockable>();
	/**
	 * Position in unLocks of the announcement being shown; the continue button advances it, and
	 * the panel closes after the last entry.
	 */
	private int mCurrentUnlock = 0;

	// graphics
	private ToolTipRenderer tooltipRenderer;
	private TextRenderer textRenderer;	
	private GLSprite mBg;
	private GLSprite mPin;
	private GLSprite mNewPin;
	private GLSprite mPinSilver;
	private GLSprite mPinBronze;
	private GLSprite mCompletePin;
	private GLSprite mStar;
	private GLSprite mNoStar;
	private GLSprite mDescBubble;
	private GLSprite mRightArrowOn;
    private GLSprite mRightArrow;
    private GLSprite mLeftArrowOn;
    private GLSprite mLeftArrow;    
    private GLSprite mListView;    
    private GLSprite mListViewOn;    
    private GLSprite mBackArrow;
    private GLSprite mBackArrowOn;
    private GLSprite mContinue;
    private GLSprite mContinueOn;
    private GLSprite mGoButton;
    private GLSprite mGoButtonOn;
    private GLSprite mWaterOver;
    private GLSprite mGold;
    private GLSprite mSilver;
    private GLSprite mBronze;
    private GLSprite mCage;
    private GLSprite mShine;
    
	// animation
    private boolean haveLoaded = false;
	/**
	 * Whale animation state. mWhaleDir 0 raises the timer at 10 per second to 45, 1 waits 1.5
	 * seconds, and 2 lowers it back below 0, then moves mCurrentWhale on to the next of three.
	 */
	private float mWhaletimer = 0;
	private int mWhaleDir = 0;
	
	private boolean mKangarooDir = true;
	private float mKangarootimer = 0;

	private boolean mSealDir  = true;
	private float mSealtimer = 0;
	
	private boolean mBuffaloDir  = true;
	private float mBuffalotimer = 0;
	
	private float mWatertimer = 0;
	/**
	 * Map-space positions of the wave overlays, paired by index with mWaterYs, so both arrays need
	 * the same length.
	 */
	private float[] mWaterXs = {100,640,800,450};
	private float[] mWaterYs = {100,700,100,200};
	private int mCurrentWhale = 1;
	
	private boolean mWaterDir = true;

	private GLSprite mKangaroo;
	private GLSprite mSeal;
	private GLSprite mBuffalo;
	private GLSprite mDust;
	private GLSprite mLion;
	private float mWidth;
	private float mHeight;
	/**
	 * Game mode given by the creator. Code checks 0 for the adventure set, with medals and cages,
	 * and 1 for the classic set, with launch parameters. It also offsets the per-profile message
	 * keys.
	 */
	private int type;
	
	private float mWhaledelaytimer;
	/**
	 * Pressed-state flags. The ACTION_DOWN handlers set them when a touch lands on a button,
	 * drawFrame shows the highlighted sprite, the ACTION_UP handlers require them again, and every
	 * ACTION_UP clears them all.
	 */
	private boolean goButtonOn = false;
	private boolean continueButtonOn = false;
	private boolean leftArrowButtonOn = false;
	private boolean rightArrowButtonOn = false;
	private boolean backArrowButtonOn = false;
	private boolean listMenuButtonOn = false;
	/**
	 * Dust puffs that updatePhysics respawns near the moving buffalo.
	 */
	private Dust[] dust;
	
	private boolean haveShownTutorial = false;
	private boolean haveShownTutorialDetail = false;
	private boolean haveShownSummmaryExplanation = false;
	/**
	 * Starts true, so the note for older phones stays hidden unless both map tutorials have been
	 * seen and the database says the note has not been; the constructor reads its status only in
	 * that case.
	 */
	private boolean haveShownErrorDetail = true;
	/**
	 * While true, updatePhysics never raises the older-phone note, whatever its stored status.
	 */
	private boolean confirmedMap = false;
	/**
	 * Pin sets for this mode from LevelConstants. updateLevelData indexes it by the result's world
	 * number and by the id of type-1 unlocks, and setupSprites needs indices 0 to 13.
	 */
	private LevelSet[] pins;
	
	public MapCore(Activity parent, float screenWidth, float screenHeight, int type) {
		// The logical size is 320 wide by 320 times the screen aspect; for example a 480 by 800
		// screen gives a 320 by 533.3 canvas.
		super(parent, 60, 320, 320 * (screenHeight/screenWidth));
		mParent = parent;
		this.type = type;
		
		textRenderer = new TextRenderer(this);
		tooltipRenderer = new ToolTipRenderer(this, textRenderer);
		mCanvasHeight = 320 * (screenHeight/screenWidth);
		mCanvasHeightForTouchPurposes = mCanvasHeight;
		mCanvasWidth = 320;
		
		mHeight = screenHeight;
		mWidth = screenWidth;
		
		// Reads which one-off messages the active profile has seen. Keys are the mode times 100
		// plus an offset: 2 welcome, 3 pin detail, 4 first result, 5 older-phone note, so mode 1
		// uses 102 to 105.
		DbAdaptor dba = new DbAdaptor(getContext());
		dba.open();
		Profile p = dba.getActiveProfile();
		haveShownTutorial = dba.getMessageStatus(p, (type * 100) + 2);
		haveShownTutorialDetail = dba.getMessageStatus(p, (type * 100) + 3);
		haveShownSummmaryExplanation = dba.getMessageStatus(p, (type * 100) + 4);
		
		if(haveShownTutorial && haveShownTutorialDetail)
			haveShownErrorDetail = dba.getMessageStatus(p, (type * 100) + 5);
		
		// The welcome is stored as seen here, before updatePhysics shows it, so it is raised only
		// on the first visit for this profile and mode.
		if(haveShownTutorial == false) {
			dba.setMessageStatus(p, (type * 100) + 2);
		}
		
		dba.close();
		
		// Three puffs start off-screen at (-100, -100), with the third argument staggered as 0,
		// 0.33 and 0.66.
		dust = new Dust[3];
		for(int i = 0; i < dust.length; i++)
			dust[i] = new Dust(-100,-100,0.33f * i);
		
		pins = LevelConstants.getLevelSet(type);
	}
	
	protected void initSounds() {
		// Up to four sounds can overlap on the music stream; the last argument of each load call
		// below is that sample's priority.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SOUND_CLICK, this.soundPool.load(getContext(), R.raw.whish, 1));
		soundPoolMap.put(SOUND_PERC_TICK, this.soundPool.load(getContext(), R.raw.perctick, 3));
		soundPoolMap.put(SOUND_ZOOM_IN, this.soundPool.load(getContext(), R.raw.zoomin, 3));
		soundPoolMap.put(SOUND_ZOOM_OUT, this.soundPool.load(getContext(), R.raw.zoomout, 2));
		soundPoolMap.put(SOUND_PRIZE, this.soundPool.load(getContext(), R.raw.prize, 2));		
		soundPoolMap.put(SOUND_CLICK2, this.soundPool.load(getContext(), R.raw.click, 2));
	}
	 
	public void doStart()
	{
		// Seeds the frame clock for updatePhysics and marks the map as loaded; onKeyDown needs
		// that flag before the back key may close the activity.
		mLastTime = System.currentTimeMillis() + 100;
		
		haveLoaded = true;
	}
	
	@Override
	protected void updatePhysics() {
		long curTime = System.currentTimeMillis();
		// Seconds since the previous step. Every movement below is rate times elapsed, so speeds
		// do not depend on frame rate.
		float elapsed = (curTime - mLastTime) / 1000.0f;
		textRenderer.update(elapsed);
		
		
		// At most one tooltip is raised per frame, and only when none is showing: the mode's
		// welcome first, then the older-phone note. Each sets its flag at once so it is not raised
		// again.
		if(type == 0 && haveShownTutorial == false && tooltipRenderer.toolTipIsActive() == false) {
			ToolTip currentTool = new ToolTip(1, "Welcome to the adventure!", -1, -1);
			tooltipRenderer.setTooltip(currentTool);
			haveShownTutorial = true;
			
		} else if(type == 1 && haveShownTutorial == false && tooltipRenderer.toolTipIsActive() == false) {
			ToolTip currentTool = new ToolTip(20, "Welcome to the classic mode!", -1, -1);
			tooltipRenderer.setTooltip(currentTool);
			haveShownTutorial = true;
			
		} else  if(haveShownErrorDetail == false && confirmedMap == false && tooltipRenderer.toolTipIsActive() == false) {
			ToolTip currentTool = new ToolTip(30, "NOTE: Some older phones experience a bug where a level cannot be started from the map.", -1, -1);
			tooltipRenderer.setTooltip(currentTool);
			haveShownErrorDetail = true;
			DbAdaptor dba = new DbAdaptor(getContext());
			dba.open();
			Profile p = dba.getActiveProfile();
			dba.setMessageStatus(p, (type * 100) + 5);
			dba.close();
			
		}
		
		// Eases the displayed percentage toward its target: 50 per second while more than 10
		// behind, 10 per second within 10, 0.5 per second within 1, clamped so it never
		// overshoots. From 80 to 95 this takes 0.1 s to reach 85, 0.9 s to reach 94, then 2 s for
		// the last point.
		if(mComplete < mCompleteTarget) {
			// Keeps the text fully visible while counting; the 5-second countdown starts only once
			// the target is reached.
			mCompleteTimer = 5;
			if(mCompleteTarget - mComplete > 10)
				mComplete += (50.0f * elapsed);
			else if(mCompleteTarget - mComplete > 1)
				mComplete += (10.0f * elapsed);
			else
				mComplete += (0.5f * elapsed);
			
			if(mComplete > mCompleteTarget)
				mComplete = mCompleteTarget;
		}
		
		if(mCompleteTimer > 0)
			mCompleteTimer -= (elapsed);
		
		if(mWhaleDir == 0) {
			mWhaletimer += 10 * elapsed;
			if(mWhaletimer > 45) {
				mWhaleDir = 1;
				mWhaledelaytimer = 0;
			}
		} else if (mWhaleDir == 1) {
			mWhaledelaytimer += elapsed;
			if(mWhaledelaytimer > 1.5) {
				mWhaleDir = 2;
			}
		} else {
			mWhaletimer -= 10 * elapsed;
			if(mWhaletimer < 0) {
				mWhaleDir = 0;
				mCurrentWhale++;
				if(mCurrentWhale > 2) {
					mCurrentWhale = 0;
				}
			}
		}
		
		// kangaroo 
		if(mKangarooDir) {
			// Kangaroo hop offset: it rises at 60 per second to 20, then falls at 40 per second
			// back to 0.
			mKangarootimer += 60 * elapsed;
			if(mKangarootimer > 20) {
				mKangarooDir = false;
			}
		} else {
			mKangarootimer -= 40 * elapsed;
			if(mKangarootimer < 0) {
				mKangarooDir = true;
			}
		}
		
		// seal
		if(mSealDir) {
			// Seal slide, 0 to 50 at 10 per second each way; drawFrame reuses this timer and
			// direction for the mLion sprite.
			mSealtimer += 10 * elapsed;
			if(mSealtimer > 50) {
				mSealDir = false;
			}
		} else {
			mSealtimer -= 10 * elapsed;
			if(mSealtimer < 0) {
				mSealDir = true;
			}
		}
		
		// buffalo
		if(mBuffaloDir) {
			// Buffalo walk, 0 to 100 at 30 per second each way; the dust respawn point and the
			// buffalo's tilt are both derived from this timer.
			mBuffalotimer += 30 * elapsed;
			if(mBuffalotimer > 100) {
				mBuffaloDir = false;
			}
		} else {
			mBuffalotimer -= 30 * elapsed;
			if(mBuffalotimer < 0) {
				mBuffaloDir = true;
			}
		}
		
		//lions are the same as seals
		
		for(Dust d : dust) {
			// A puff whose update returns true respawns at the buffalo's current x and 15 units
			// lower than the y the buffalo is drawn at.
			if(d.update(elapsed) == true) {
				d.reset(160+mBuffalotimer, 390);
			}
		}
		
		// Waves sway between -5 and +5 units at 5 per second.
		if(mWaterDir) {
			mWatertimer += 5 * elapsed;
			if(mWatertimer > 5) {
				mWaterDir = false;
			}
		} else {
			mWatertimer -= 5 * elapsed;
			if(mWatertimer < -5) {
				mWaterDir = true;
			}
		}
		
		// The shine angle drops 90 per second and wraps back into 0 to 360, one full turn every 4
		// seconds.
		mShineRot -= 90 * elapsed;
		if(mShineRot < 0) {
			mShineRot += 360;
		}
		
		// Peaks at 1 when the angle is 60 and falls to 0 at 30 and 90, the only range in which
		// drawLevelDetails draws the shine; at 45 it is 0.5.
		mShineAlpha = 1 - Math.abs((60 - mShineRot) / 30);
		
		// Pulse: it rises at 4 per second until above 0, then sinks at 0.5 per second to -0.5, a
		// cycle of about 1.1 seconds.
		if(mSelectedPin != -1) {
			if(mPulseUp) {
				mPulseScale += 4 * elapsed;
				if(mPulseScale > 0)
					mPulseUp = !mPulseUp;
			} else {
				mPulseScale -= .5f * elapsed;
				if(mPulseScale < -.5f)
					mPulseUp = !mPulseUp;
			}
		}
		
		// Panning runs while a pin is focused or zooming out. X moves at 190 and Y at 380 units
		// per second, and each is clamped onto its target so it stops exactly there.
		if(mSelectedPin != -1 || mLastSelectedPin != -1) {
			
			if(scrollXOffset != mPanToX) {
				if(scrollXOffset > mPanToX) {
					scrollXOffset -= 190 * elapsed;
					if(scrollXOffset < mPanToX)
						scrollXOffset = mPanToX;
				} else {
					scrollXOffset += 190 * elapsed;
					if(scrollXOffset > mPanToX)
						scrollXOffset = mPanToX;
				}
			}
			
			if(scrollYOffset != mPanToY) {
				if(scrollYOffset > mPanToY) {
					scrollYOffset -= 380 * elapsed;
					if(scrollYOffset < mPanToY)
						scrollYOffset = mPanToY;
				} else {
					scrollYOffset += 380 * elapsed;
					if(scrollYOffset > mPanToY)
						scrollYOffset = mPanToY;
				}
			}
			
			// Selecting: the panel slides in to 0 and the zoom rises toward 2.5 at 2 per second,
			// 0.75 s from the full map.
			if(mSelectedPin != -1) {
				if(mSliderX > 0) {
					mSliderX -= 600 * elapsed;
					
					if(mSliderX < 0)
						mSliderX = 0;
				}			
				
				if(mZoomLevel < 2.5f) {
					mZoomLevel += 2 * elapsed;
					if(mZoomLevel > 2.5f)
						mZoomLevel = 2.5f;
				}
				
			} else {
				
				// Deselecting: the panel keeps sliding left past 0 while the zoom falls. Reaching
				// zoom 1 ends the transition by clearing mLastSelectedPin and resetting the
				// sub-level, which restores map input and the animal layer.
				mSliderX -= 600 * elapsed;
				if(mZoomLevel > 1) {
					mZoomLevel -= 2 * elapsed;
					if(mZoomLevel <= 1) {
						mZoomLevel = 1;
						mLastSelectedPin = -1;
						mSubLevel = 0;
					}
				}
			}
		}
		
		mLastTime = curTime;

	}
	
	private boolean setupSprites(GL10 gl, int theme, Context context) {
		
		textRenderer.setupImages(gl);
		// The map background is 1024 by 756; the scroll limits in onTouchEvent and
		// calculateNearestSafePoint follow from these sizes and the 320-wide canvas.
		mBg = createSprite(gl, context, R.drawable.worldmap512, 1024, 756);
		mPin = createSprite(gl, context, R.drawable.pin, 128, 128);
		mPinSilver = createSprite(gl, context, R.drawable.pinsilver, 128, 128);
		mPinBronze = createSprite(gl, context, R.drawable.pinbronze, 128, 128);
		mCompletePin = createSprite(gl, context, R.drawable.pincomplete, 128, 128);
		mRightArrow = createSprite(gl, context, R.drawable.arrowrightoff, 40, 50);
		mRightArrowOn = createSprite(gl, context, R.drawable.arrowrighton, 40, 50);
	    mLeftArrow = createSprite(gl, context, R.drawable.arrowleftoff, 40, 50);
	    mLeftArrowOn = createSprite(gl, context, R.drawable.arrowlefton, 40, 50);
	    mListView = createSprite(gl, context, R.drawable.list_viewoff, 64, 64);
	    mListViewOn = createSprite(gl, context, R.drawable.list_view, 64, 64);
	    mKangaroo = createSprite(gl, context, R.drawable.kandaroo, 40, 40);
	    mSeal = createSprite(gl, context, R.drawable.seal, 40, 40);
	    mBuffalo = createSprite(gl, context, R.drawable.buffalo, 40, 40);
	    mLion = createSprite(gl, context, R.drawable.giraffe, 40, 50);
	    mDust = createSprite(gl, context, R.drawable.dust, 32, 32);
	    mWaterOver = createSprite(gl, context, R.drawable.wave, 128, 128);
	    mBackArrow = createSprite(gl, context, R.drawable.backarrowoff, 64, 64);
	    mBackArrowOn = createSprite(gl, context, R.drawable.backarrow, 64, 64);
	    mNewPin = createSprite(gl, context, R.drawable.newpin, 128, 128);
	    mCage = createSprite(gl, context, R.drawable.cage, 64, 64);
	    mGoButton = createSprite(gl, context, R.drawable.startbuttonoff, 159, 54);
	    mGoButtonOn = createSprite(gl, context, R.drawable.startbutton, 159, 54);
		mContinue = createSprite(gl, context, R.drawable.continueoff, 159, 54);
	    mContinueOn = createSprite(gl, context, R.drawable.continue_off, 159, 54);
	    
	    mGold = createSprite(gl, context, R.drawable.medalg_s, 64, 64);
	    mSilver = createSprite(gl, context, R.drawable.medals_s, 64, 64);
	    mBronze = createSprite(gl, context, R.drawable.medalb_s, 64, 64);
	    mStar = createSprite(gl, context, R.drawable.star, 32, 32);
	    mNoStar = createSprite(gl, context, R.drawable.nostar, 32, 32);
	    mShine = createSprite(gl, context, R.drawable.shine, 64, 64);
	    mDescBubble = createSprite(gl, context, R.drawable.descbubble, 300, 370);

	    // Banner image for each pin, drawn at the top of the detail panel; the pin set must have
	    // entries 0 to 13.
	    pins[2].setImage( createSprite(gl, context, R.drawable.australia, 190, 45));
	    pins[13].setImage( createSprite(gl, context, R.drawable.japan, 190, 45));
	    pins[8].setImage( createSprite(gl, context, R.drawable.netherlands, 191, 45));
	    pins[4].setImage( createSprite(gl, context, R.drawable.usa, 190, 45));
	    pins[12].setImage( createSprite(gl, context, R.drawable.indonesia, 190, 45));
	    pins[3].setImage( createSprite(gl, context, R.drawable.egypt, 190, 45));
	    pins[7].setImage( createSprite(gl, context, R.drawable.peru, 190, 45));
	    pins[5].setImage( createSprite(gl, context, R.drawable.india, 190, 45));
	    pins[1].setImage( createSprite(gl, context, R.drawable.nepal, 190, 45));
	    pins[10].setImage( createSprite(gl, context, R.drawable.greenland, 190, 45));
	    pins[6].setImage( createSprite(gl, context, R.drawable.scotland, 188, 45));
	    pins[9].setImage( createSprite(gl, context, R.drawable.pacific, 190, 45));
	    pins[11].setImage( createSprite(gl, context, R.drawable.oceanfloor, 190, 45));

	    pins[0].setImage( createSprite(gl, context, R.drawable.china, 190, 45));
	    
	    // The tooltip renderer receives the continue sprites created above, before its own sprites
	    // are set up.
	    tooltipRenderer.setContinueButton(mContinueOn, mContinue);
	    tooltipRenderer.setupSprites(gl, context);
	    
		return true;
	}
	
	public void releaseResources() {
		stopSoundLoops();
	}
	
	/**
	 * With wibble, the rate is 1 plus Math.random() * 0.5 - 0.5, which lies in [0.5, 1.0); without
	 * it the rate is 1.
	 */
	public void playSound(int sound, boolean wibble) {
		if(soundFXEnabled)
			playSound(sound, 1+(float)(wibble == true ? (Math.random() * 0.5 - 0.5) : 0));
	}
	
	public void stopSoundLoops() {
		if(soundPool != null)
			soundPool.release();
	}
	
	/**
	 * Does nothing if effects are off or initSounds has not run. Otherwise it plays at 0.8 volume
	 * on both channels, priority 1, without looping.
	 */
	public void playSound(int sound, float rate) {
		if(soundFXEnabled && soundPool != null && soundPoolMap != null)
			soundPool.play(soundPoolMap.get(sound), 0.8f, 0.8f, 1, 0, rate);
	}
	
	@Override
	protected void init(GL10 gl, EGL10 egl, EGLDisplay display, EGLSurface surface) {
		
		// The effects setting is read only here, so enabling effects later through setSound does
		// not create the pool.
		if(soundFXEnabled)
			initSounds();
		
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glClearColor(0.6f,0.6f,1.0f,1.0f); 
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Every sprite uses the base class's texture coordinate buffer, which is bound and enabled
		// once here.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texBuff);	
		
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);				
		
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable (GL10.GL_BLEND); 
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); //Set The Blending Function
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// draw a loading image while the sprites are created
		GLSprite loadingImage = createSprite(gl, getContext(), R.drawable.loading, 256, 256);
		// Sets a 2D projection over the logical canvas with the origin at the bottom-left. That is
		// why drawing uses bottom-up y while touch input arrives top-down.
		GLU.gluOrtho2D(gl, 0, mCanvasWidth, 0, mCanvasHeight);  		
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);       		
		drawSprite(gl, loadingImage, mCanvasWidth/2, MIDDLE, mCanvasHeight/2, MIDDLE,0, 1, 1, false, false, false,0);
		// Shows the loading image at once, because setupSprites runs synchronously before init
		// returns.
		egl.eglSwapBuffers(display, surface);			
		// Sprites are created before doStart marks the map as loaded.
		setupSprites(gl, 0, getContext());	
		doStart();
		gl.glLoadIdentity();
	}

	@Override
	protected void drawFrame(GL10 gl) {

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// The background zooms about the selected pin, or about the last pin while zooming out;
		// the waves and animals appear only on the unzoomed map. The catch skips the background
		// for a frame if the pin index is out of range.
		if(mSelectedPin != -1) {
			try {
				drawSpriteWithScaleOffset(gl, mBg, scrollXOffset+(mBg.getWidth()/2),MIDDLE, scrollYOffset+(mBg.getHeight()/2),MIDDLE,0, pins[mSelectedPin].getX(), pins[mSelectedPin].getY(),mZoomLevel, mZoomLevel, false);
			} catch (ArrayIndexOutOfBoundsException e) {}
		} else if(mLastSelectedPin == -1) {
			drawSpriteWithScaleOffset(gl, mBg, scrollXOffset+(mBg.getWidth()/2),MIDDLE, scrollYOffset+(mBg.getHeight()/2),MIDDLE,0, mBg.getWidth()/2, mBg.getHeight()/2, mZoomLevel, mZoomLevel, false);
		
			// Waves are drawn with the source colour added unscaled by alpha; the normal alpha
			// blend is then restored for everything after.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			for(int i = 0; i < mWaterXs.length; i++)
				drawSprite(gl, mWaterOver, scrollXOffset+mWaterXs[i]+mWatertimer,MIDDLE, scrollYOffset+mWaterYs[i],MIDDLE,0, 1, 1, false);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			drawSprite(gl, mKangaroo, scrollXOffset+865,MIDDLE, scrollYOffset+215+mKangarootimer,MIDDLE,0, .7f, .7f, false);
			drawSprite(gl, mSeal, scrollXOffset+350+mSealtimer,MIDDLE, scrollYOffset+655,MIDDLE,0, .7f, .7f, false, !mSealDir, false,0);
			
			for(Dust d : dust) {
				gl.glColor4f(1, 1, 1, d.getAlpha());
				drawSprite(gl, mDust, scrollXOffset+d.getX(),MIDDLE, scrollYOffset+d.getY(),MIDDLE,0, d.getScale(), d.getScale(), false);
			}
			gl.glColor4f(1, 1, 1, 1);
			
			// The buffalo tilts by its timer modulo 10 and flips with its direction; mLion takes
			// its position and tilt from the seal timer.
			drawSprite(gl, mBuffalo, scrollXOffset+160+mBuffalotimer,MIDDLE, scrollYOffset+405,MIDDLE,mBuffalotimer % 10, .7f, .7f, false, !mBuffaloDir, false,0);
			drawSprite(gl, mLion, scrollXOffset+530+mSealtimer,MIDDLE, scrollYOffset+305,MIDDLE,mSealtimer % 5, .7f, .7f, false, !mSealDir, false,0);
			
		} else {
			try {
				drawSpriteWithScaleOffset(gl, mBg, scrollXOffset+(mBg.getWidth()/2),MIDDLE, scrollYOffset+(mBg.getHeight()/2),MIDDLE,0, pins[mLastSelectedPin].getX(), pins[mLastSelectedPin].getY(),mZoomLevel, mZoomLevel, false);
			} catch (ArrayIndexOutOfBoundsException e) {}
		}
			
		// Locked pins are never drawn. While a pin is focused or zooming out, only that pin is
		// drawn; otherwise every unlocked pin is. Size is half the zoom plus the pulse, e.g. 1.25
		// minus up to 0.5 while fully zoomed.
		for(int i = 0; i < pins.length; i++) {
			if(pins[i].isLocked() == false) {
				if(pins[i].hasNew() && mFlashOn)
				{
					if(mSelectedPin == i || mLastSelectedPin == i || (mSelectedPin == -1 && mLastSelectedPin == -1)) {
						drawSprite(gl, mNewPin, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + +this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
					}
				} else {
					if(mSelectedPin == i || mLastSelectedPin == i || (mSelectedPin == -1 && mLastSelectedPin == -1)) {
						// Adventure mode shows progress on the pin: completeness 1 is bronze, 2
						// silver, 3 the complete pin, and any other value the plain pin.
						if(type == 0) {
							switch(pins[i].getCompleteness()) {
							default:
								drawSprite(gl, mPin, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
								break;
							case 1:
								drawSprite(gl, mPinBronze, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
								break;
							case 2:
								drawSprite(gl, mPinSilver, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
								break;
							case 3:
								drawSprite(gl, mCompletePin, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
								break;							}
						} else {
							// Classic mode has a single finished state: completeness 1 to 3 all
							// show the complete pin.
							switch(pins[i].getCompleteness()) {
							default:
								drawSprite(gl, mPin, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
								break;
							case 1:
							case 2:
							case 3:
								drawSprite(gl, mCompletePin, pins[i].getX() + this.scrollXOffset,MIDDLE, pins[i].getY() + this.scrollYOffset,MIDDLE,0, mZoomLevel/2 + mPulseScale, mZoomLevel/2 + mPulseScale);
								break;							
							}
						}
					}
				}
			}
		}

		// The unlock announcement takes precedence over the level details. Any exception while
		// drawing the panel skips the rest of it for that frame.
		try {
			if(showUnlocks) {
				drawSprite(gl, mDescBubble, 18 + mSliderX,LEFT, mCanvasHeight+11,TOP,0, 1, 1);
				drawUnlockDetails(gl);
			} else if(mSelectedPin != -1) {
				drawSprite(gl, mDescBubble, 18 + mSliderX,LEFT, mCanvasHeight+11,TOP,0, 1, 1);
				
				drawLevelDetails(gl, mSelectedPin);
				drawSprite(gl, pins[mSelectedPin].getImage(), 118 + mSliderX,LEFT, mCanvasHeight-7,TOP,0, 1, 1);
			} else if(mLastSelectedPin != -1) {
				drawSprite(gl, mDescBubble, 18 + mSliderX,LEFT, mCanvasHeight+11,TOP,0, 1, 1);
				drawLevelDetails(gl, mLastSelectedPin);
				drawSprite(gl, pins[mLastSelectedPin].getImage(), 118 + mSliderX,LEFT, mCanvasHeight-7,TOP,0, 1, 1);
			}
		} catch (Exception e) {
		}
		
		if(mSelectedPin == -1) {
			
			if(listMenuButtonOn) {
				this.drawSprite(gl, mListViewOn, 320-35,MIDDLE, 35,MIDDLE,0, 1, 1);
			} else {
				this.drawSprite(gl, mListView, 320-35,MIDDLE, 35,MIDDLE,0, 1, 1);
			}
			
			
		}
		
		// Fades over the last 2 seconds using alpha equal to half the remaining time, e.g. 1 s
		// left draws at 0.5.
		if(mCompleteTimer > 0) {
			if(mCompleteTimer < 2)
				gl.glColor4f(1, 1, 1,  mCompleteTimer/2);
			// Formats one decimal by truncation: 45.67 gives 45 and (456.7 mod 10) truncated to 6,
			// printing 45.6%.
			textRenderer.drawString(gl, mCanvasWidth/2-60, 80, (((int)mComplete) + "." + ((int)(mComplete*10%10)) + "%").toCharArray(), true, 1);
			textRenderer.drawString(gl, mCanvasWidth/2+50, 80, "complete".toCharArray(), true, 1);
			gl.glColor4f(1, 1, 1,  1);
		}
		
		tooltipRenderer.drawToolTip(gl, mCanvasWidth, mCanvasHeight, false);
		
	}
	
	/**
	 * Draws the entry at mCurrentUnlock. Type 1 is described as unlocked on the world map, types 2
	 * to 4 as in the shop, and any other type prints its number.
	 */
	private void drawUnlockDetails(GL10 gl) 
	{
		textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-90, "Congratulations!".toCharArray(), true, 1,true,true);
		
		switch(unLocks.elementAt(mCurrentUnlock).getType())
		{
		case 1:
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-160, unLocks.elementAt(mCurrentUnlock).getDescription().toCharArray(), true, 1,true,false);
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-210, "Unlocked in the world map!".toCharArray(), true, 1,true,false);
			break;
		case 2:
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-160, unLocks.elementAt(mCurrentUnlock).getDescription().toCharArray(), true, 1,true,false);
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-210, "Available in the shop now!".toCharArray(), true, 1,true,false);
			break;
		case 3:
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-160, unLocks.elementAt(mCurrentUnlock).getDescription().toCharArray(), true, 1,true,false);
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-210, "Available in the shop now!".toCharArray(), true, 1,true,false);
			break;
		case 4:
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-160, unLocks.elementAt(mCurrentUnlock).getDescription().toCharArray(), true, 1,true,false);
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-210, "This extra is available in the shop now!".toCharArray(), true, 1,true,false);
			break;
		default:
			textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-160, ("unknown: "+unLocks.elementAt(mCurrentUnlock).getType()).toCharArray(), true, 1,true,false);
		}
		
		// Continue is drawn 300 units below the canvas top, inside the 270 to 320 touch band
		// checked in handleUnlockInputScreen.
		if(continueButtonOn) {
			this.drawSprite(gl, mContinueOn, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight - 300,MIDDLE, 0.0f, 1, 1, false);
		} else {
			this.drawSprite(gl, mContinue, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight - 300,MIDDLE, 0.0f, 1, 1, false);
		}

	}

	/**
	 * Draws the detail panel for the level at mSubLevel of one pin: name, stars, medal with a
	 * periodic shine, cages in adventure mode, and the arrows, start and back buttons. Every
	 * element is shifted by mSliderX.
	 */
	private void drawLevelDetails(GL10 gl, int pin) {
		
		textRenderer.drawString(gl, mCanvasWidth/2-5 + mSliderX, mCanvasHeight-80, pins[pin].getLevels()[mSubLevel].getName().toCharArray(), true, 1,true,true);
		
		if(type == 0) {
			// Three cages at a quarter, half and three quarters of the width; cages beyond the
			// rescue count are drawn at 0.3 alpha, so 2 rescues shows two solid cages and one
			// faint one.
			int rescues = pins[pin].getLevels()[mSubLevel].getRescues();
			for(int i = 1; i < 4; i++) {
				if(rescues < i) {
					gl.glColor4f(1, 1, 1, 0.3f);
					drawSprite(gl, mCage, mCanvasWidth/4*i + mSliderX,MIDDLE, mCanvasHeight-250,MIDDLE,0, .8f, .8f, false);
					gl.glColor4f(1, 1, 1, 1);
				} else {
					drawSprite(gl, mCage, mCanvasWidth/4*i + mSliderX,MIDDLE, mCanvasHeight-250,MIDDLE,0, .8f, .8f, false);
				}
			}
		}

		// Five star slots 32 units apart, starting at the centre minus 64; the first getStars()
		// slots are filled.
		int stars = pins[pin].getLevels()[mSubLevel].getStars();
		for(int i = 0; i < 5; i++) {
			if(stars > i) {
				drawSprite(gl, mStar, mCanvasWidth/2 - 64 + mSliderX + (i * 32),MIDDLE, mCanvasHeight-125,MIDDLE,0,.8f, .8f, false);
			} else {
				drawSprite(gl, mNoStar, mCanvasWidth/2 - 64 + mSliderX + (i * 32),MIDDLE, mCanvasHeight-125,MIDDLE,0,.8f, .8f, false);
			}
		}
		
		// With no medal, a faded grey bronze is drawn. Any medal is drawn solid and gets the
		// rotating shine only while mShineRot is between 30 and 90.
		switch(pins[pin].getLevels()[mSubLevel].getMedal())
		{
		case LevelDescription.MEDAL_NONE:
			gl.glColor4f(0.5f, 0.5f, 0.5f, .3f);
			drawSprite(gl, mBronze, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,0, 1, 1, false);
			gl.glColor4f(1, 1, 1, 1);
			break;
			
		case LevelDescription.MEDAL_BRONZE:
			drawSprite(gl, mBronze, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,0, 1, 1, false);
			if(mShineRot > 30 && mShineRot < 90) {
				gl.glColor4f(1, 1, 1, mShineAlpha);
				drawSprite(gl, mShine, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,mShineRot, 1, 1, false);
				gl.glColor4f(1, 1, 1, 1);
			}
			
			break;
			
		case LevelDescription.MEDAL_SILVER:
			drawSprite(gl, mSilver, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,0, 1, 1, false);
			if(mShineRot > 30 && mShineRot < 90) {
				gl.glColor4f(1, 1, 1, mShineAlpha);
				drawSprite(gl, mShine, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,mShineRot, 1, 1, false);
				gl.glColor4f(1, 1, 1, 1);
			}
			break;
			
		case LevelDescription.MEDAL_GOLD:
			drawSprite(gl, mGold, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,0, 1, 1, false);
			if(mShineRot > 30 && mShineRot < 90) {
				gl.glColor4f(1, 1, 1, mShineAlpha);
				drawSprite(gl, mShine, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight-190,MIDDLE,mShineRot, 1, 1, false);
				gl.glColor4f(1, 1, 1, 1);
			}
			break;
		}
			
		if(mSubLevel != 0)
		{
			if(leftArrowButtonOn) {
				this.drawSprite(gl, mLeftArrowOn, 28 + mSliderX,MIDDLE, this.mCanvasHeight-200,MIDDLE,0, 1, 1, false);
			} else {
				this.drawSprite(gl, mLeftArrow, 28 + mSliderX,MIDDLE, this.mCanvasHeight-200,MIDDLE,0, 1, 1, false);
			}
			}
		
		// The right arrow is drawn unless this is the pin's last level. It appears at 0.1 alpha
		// while the next level is locked, and the touch handlers then refuse to advance.
		if(mSubLevel != pins[pin].getLevels().length-1)
		{
			if(pins[pin].getLevels()[mSubLevel+1].isLocked()) {
				gl.glColor4f(1, 1, 1, .1f);
				this.drawSprite(gl, mRightArrow, mCanvasWidth-28 + mSliderX,MIDDLE, mCanvasHeight-200,MIDDLE,0, 1, 1, false);
				gl.glColor4f(1, 1, 1, 1);
			} else if(rightArrowButtonOn) {
				this.drawSprite(gl, mRightArrowOn, mCanvasWidth-28 + mSliderX,MIDDLE, mCanvasHeight-200,MIDDLE,0, 1, 1, false);
			} else {
				this.drawSprite(gl, mRightArrow, mCanvasWidth-28 + mSliderX,MIDDLE, mCanvasHeight-200,MIDDLE,0, 1, 1, false);
			}
		}
		
		// Start is drawn 310 units below the canvas top, centred, matching the 285 to 345 touch
		// band.
		if(goButtonOn) {
			this.drawSprite(gl, mGoButtonOn, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight - 310,MIDDLE,0, 1, 1, false);
		} else {
			this.drawSprite(gl, mGoButton, mCanvasWidth/2 + mSliderX,MIDDLE, mCanvasHeight - 310,MIDDLE,0, 1, 1, false);
		}
		
		// Back sits in the bottom-left 70-unit square tested on touch, and it slides with the
		// panel.
		if(backArrowButtonOn) {
			this.drawSprite(gl, mBackArrowOn, 35 + mSliderX,MIDDLE, 35,MIDDLE,0, 1, 1, false);
		} else {
			this.drawSprite(gl, mBackArrow, 35 + mSliderX,MIDDLE, 35,MIDDLE,0, 1, 1, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent msg) {

		// For example, a 480-wide screen maps (240, 400) to (160, 266.7); y remains measured from
		// the top here.
		float x = msg.getX();
		float y = msg.getY();
		
		// Touch coords are scaled into the 320-wide canvas. Both axes use the width ratio to keep
		// the aspect.
		if(mWidth != 320) {
			x *= 320 / mWidth;
			y *= 320 / mWidth;
		}
		
		// Dragging scrolls only the open map, and only once the finger is more than 20 units from
		// its down point on either axis. The map then follows the finger by the change since the
		// last event.
		if(msg.getAction() == MotionEvent.ACTION_MOVE) {
			
			if(this.mSelectedPin == -1 && this.mLastSelectedPin == -1 && (Math.abs(startX-x) > 20 || Math.abs(startY-y) > 20)) {
				mHaveMoved = true;
				this.scrollYOffset += (mLastY - y);
				this.scrollXOffset -= (mLastX - x);
				
				// The clamps keep the background covering the canvas; on a 533.3-high canvas, Y
				// stays within -222.7 to 0.
				if(scrollXOffset > 0)
					scrollXOffset = 0;
				if(scrollYOffset < -756 + mCanvasHeight)
					scrollYOffset = -756 + mCanvasHeight;
				
				if(scrollXOffset < -704)
					scrollXOffset = -704;
				if(scrollYOffset > 0) 
					scrollYOffset = 0;
			}
		}
		
		// A press goes to the first active layer: tooltip, unlock panel, open map, then the pin's
		// detail panel. On the open map, only the drag start and a list-button press are recorded.
		if (msg.getAction() == MotionEvent.ACTION_DOWN) {
			if(tooltipRenderer.toolTipIsActive()) {
				tooltipRenderer.checkDownStatus(x, y, mCanvasWidth, mCanvasHeight);
			} else if(showUnlocks) {
				handleUnlockInputScreenDownEvent(x, y);
			} else if(this.mSelectedPin == -1 && this.mLastSelectedPin == -1) {
				startX = x;
				startY = y;
				mHaveMoved = false;
				
				if(x > 320-70 && y > mCanvasHeightForTouchPurposes - 70 ) {
					listMenuButtonOn = true;
				}
				
			} else {
				handleLevelInputScreenDownEvent(x, y, mSelectedPin);
			}
		}
		
		// A release follows the same order. A tap on the open map selects a pin or opens the list
		// only if no drag happened.
		if (msg.getAction() == MotionEvent.ACTION_UP) {
			if(tooltipRenderer.toolTipIsActive()) {
				boolean pushSoundPlayed = tooltipRenderer.checkUpStatus(x, y, mCanvasWidth, mCanvasHeight);
				
				if(pushSoundPlayed) {
					playSound(SOUND_CLICK2, false);
					// A confirmed tooltip chains to the next by id: 1 leads to 2, 5 to 6, 7, 9,
					// 11, 12 and 13, 20 to 21 and 22, 30 to 31 and 32. Ids without a case raise
					// nothing new.
					int id = tooltipRenderer.getCurrenToolTip().getId();
					
					switch(id) {
					case 1:
						ToolTip currentTool = new ToolTip(2, "Tap and drag to move the map around. Tap on the white dot to choose a level.", -1, -1);
						tooltipRenderer.setTooltip(currentTool);
						break;
					case 3:
						ToolTip currentTool2 = new ToolTip(4, "At the moment there is only one, so tap start to begin the level!", -1, -1);
						tooltipRenderer.setTooltip(currentTool2);
						break;
					case 5:
						ToolTip currentTool3 = new ToolTip(6, "The stars at the top indicate how difficult the level is. This level is an easy 1 star.", -1, -1);
						tooltipRenderer.setTooltip(currentTool3);
						break;
					case 6:
						ToolTip currentTool4 = new ToolTip(7, "Medals are used to buy items in the shop. Gold is worth 3, silver 2 and bronze 1.", -1, -1);
						tooltipRenderer.setTooltip(currentTool4);
						break;
					case 7:
						ToolTip currentTool5 = new ToolTip(9, "The number of cages shows how many animals you saved.", -1, -1);
						tooltipRenderer.setTooltip(currentTool5);
						break;
					case 9:
						ToolTip currentTool6 = new ToolTip(11, "You only need to get to the top to beat a level...", -1, -1);
						tooltipRenderer.setTooltip(currentTool6);
						break;
					case 11:
						ToolTip currentTool7 = new ToolTip(12, "...but getting gold medals and saving animals has rewards!", -1, -1);
						tooltipRenderer.setTooltip(currentTool7);
						break;
					case 12:
						ToolTip currentTool8 = new ToolTip(13, "Click the right arrow above to select the next level.", -1, -1);
						tooltipRenderer.setTooltip(currentTool8);
						break;
						// classic mode
					case 20:
						ToolTip currentTool20 = new ToolTip(21, "The rules in this mode are similar to the first Abduction!", -1, -1);
						tooltipRenderer.setTooltip(currentTool20);
						break;
					case 21:
						ToolTip currentTool21 = new ToolTip(22, "Tap and drag to move the map around. Tap on the white dot to choose a level.", -1, -1);
						tooltipRenderer.setTooltip(currentTool21);
						break;						
					case 25:
						ToolTip currentTool26 = new ToolTip(26, "Beating a level gives you a gold medal worth 3 coins in the shop.", -1, -1);
						tooltipRenderer.setTooltip(currentTool26);
						break;
					case 26:
						ToolTip currentTool25 = new ToolTip(27, "Some levels will also unlock new characters to play!", -1, -1);
						tooltipRenderer.setTooltip(currentTool25);
						break;
					case 27:
						ToolTip currentTool27 = new ToolTip(28, "Click the right arrow above to select the next level.", -1, -1);
						tooltipRenderer.setTooltip(currentTool27);
						break;
					case 30:
						ToolTip currentTool28 = new ToolTip(31, "If you are immediately returned to the map after clicking start, you may need to disable the map from the options menu.", -1, -1);
						tooltipRenderer.setTooltip(currentTool28);
						break;
					case 31:
						ToolTip currentTool29 = new ToolTip(32, "If you have successfully started a level from the map, please ignore this message.", -1, -1);
						tooltipRenderer.setTooltip(currentTool29);
						break;
					
					}
				}
			} else if(showUnlocks) {
				handleUnlockInputScreen(x, y);
			} else if(mSelectedPin != -1) {
				handleLevelInputScreen(x,y,mSelectedPin);
			} else if(mLastSelectedPin != -1) {
				// still zooming out, ignore the tap
			} else if(!mHaveMoved) {
				
				// The list button needs both the press and the release inside the bottom-right
				// 70-unit square. It opens the level list for this mode with
				// FLAG_ACTIVITY_CLEAR_TOP and first tells the map activity to keep its music
				// playing.
				if(listMenuButtonOn && x > 320-70 && y > mCanvasHeightForTouchPurposes - 70 ) {
					((Map) mParent).setMusicContinues(true);
					playSound(SOUND_CLICK2, false);
					Intent myIntent = new Intent();	
					myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.menus.LevelList");
					myIntent.putExtra("au.com.norlenex.abduction2.type", type);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mParent.startActivity(myIntent);
					
				} else
					selectNearestPin(x, mCanvasHeightForTouchPurposes-y);
			}
			
			// Every release clears all pressed states, so a press that slides off a button and
			// lifts elsewhere never triggers it.
			goButtonOn = false;
			continueButtonOn = false;
			leftArrowButtonOn = false;
			rightArrowButtonOn = false;
			backArrowButtonOn = false;
			listMenuButtonOn = false;
		}
		
		// Recorded after every event, so the next move scrolls by the latest delta only.
		mLastY = y;
		mLastX = x;
		
		return true;
	}

	/**
	 * Advances the queue when continue was pressed and then released in its box. The prize sound
	 * plays for each further entry; after the last one, the panel hides and the index resets to 0.
	 */
	private void handleUnlockInputScreen(float x, float y) {
		if(continueButtonOn) {
			// The top-down band from 270 to 320, 100 units wide around the centre, covers the
			// drawn continue button.
			if(y > 270 && y < 320 && x > (mCanvasWidth/2)-50 && x < (mCanvasWidth/2)+50)
			{
				playSound(SOUND_CLICK2, false);
				if(mCurrentUnlock < unLocks.size()-1) {
					mCurrentUnlock++;
					playSound(SOUND_PRIZE, false);
				}
				else {
					showUnlocks = false;
					mCurrentUnlock = 0;
				}
			}
		}
	}
	
	/**
	 * Marks continue as pressed; release must land in the same box.
	 */
	private void handleUnlockInputScreenDownEvent(float x, float y) {
		if(y > 270 && y < 320 && x > (mCanvasWidth/2)-50 && x < (mCanvasWidth/2)+50)
			continueButtonOn = true;
	}

	/**
	 * Handles a release over the detail panel. Each branch needs the flag set by
	 * handleLevelInputScreenDownEvent, so press and release must land on the same control.
	 */
	private void handleLevelInputScreen(float x, float y, int pin) {

		// Start launches MainLauncher with the selected world and sub-level; classic mode also
		// passes every generation setting of that level.
		if(goButtonOn && y > 285 && y < 345 && x > (mCanvasWidth/2)-50 && x < (mCanvasWidth/2)+50) {
			playSound(SOUND_CLICK2, false);
			Intent myIntent = new Intent();	
			myIntent.setClassName("au.com.norlenex.abduction2", "au.com.norlenex.abduction2.MainLauncher");
			if(type == 1) {
				// Platform speed defaults to 40; world 12 uses 80, and worlds 0 and 5 use 60.
				int platformSpeed = 40;
				
				if(pins[mSelectedPin].getLevels()[mSubLevel].getWorld() == 12)
					platformSpeed = 80;
				if(pins[mSelectedPin].getLevels()[mSubLevel].getWorld() == 0 || pins[mSelectedPin].getLevels()[mSubLevel].getWorld() == 5)
					platformSpeed = 60;
				
				myIntent.putExtra("au.com.norlenex.abduction2.world", pins[mSelectedPin].getLevels()[mSubLevel].getWorld());
				myIntent.putExtra("au.com.norlenex.abduction2.level", pins[mSelectedPin].getLevels()[mSubLevel].getSubLevel());
				myIntent.putExtra("au.com.norlenex.abduction2.weather", pins[mSelectedPin].getLevels()[mSubLevel].getWeather());
				myIntent.putExtra("au.com.norlenex.abduction2.fromdifficulty", pins[mSelectedPin].getLevels()[mSubLevel].getFromDifficulty());
				myIntent.putExtra("au.com.norlenex.abduction2.speed", platformSpeed);
				myIntent.putExtra("au.com.norlenex.abduction2.todifficulty", pins[mSelectedPin].getLevels()[mSubLevel].getToDifficulty());
				myIntent.putExtra("au.com.norlenex.abduction2.bombFrequency", pins[mSelectedPin].getLevels()[mSubLevel].getBombFrequency());
				
				myIntent.putExtra("au.com.norlenex.abduction2.bonusFrequency", pins[mSelectedPin].getLevels()[mSubLevel].getBonusFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.trampolineFrequency", pins[mSelectedPin].getLevels()[mSubLevel].getTrampolineFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.breakableFrequency", pins[mSelectedPin].getLevels()[mSubLevel].getBreakableFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.fanFrequency", pins[mSelectedPin].getLevels()[mSubLevel].getFanFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.movingFrequency", pins[mSelectedPin].getLevels()[mSubLevel].getMovingFrequency());
				myIntent.putExtra("au.com.norlenex.abduction2.height", pins[mSelectedPin].getLevels()[mSubLevel].getHeight());
				
				// Putting the same key again replaces the earlier weather extra, so in classic
				// mode world 11 launches with Level.UNDERWATER.
				if(pins[mSelectedPin].getLevels()[mSubLevel].getWorld() == 11)
					myIntent.putExtra("au.com.norlenex.abduction2.weather", Level.UNDERWATER);
			} else {
				myIntent.putExtra("au.com.norlenex.abduction2.world", pins[mSelectedPin].getLevels()[mSubLevel].getWorld());
				myIntent.putExtra("au.com.norlenex.abduction2.level", pins[mSelectedPin].getLevels()[mSubLevel].getSubLevel());
			}
			mParent.startActivityForResult(myIntent, 1);
			
		} else if (backArrowButtonOn && x < 70 && mCanvasHeightForTouchPurposes-y < 70) {
			
			// Back: clearing mSelectedPin starts the zoom-out in updatePhysics, while
			// mLastSelectedPin keeps the pin until the zoom reaches 1. The pan target is pulled
			// back inside the scroll limits.
			mSelectedPin = -1;
			playSound(SOUND_ZOOM_OUT, false);
			mPulseScale = 0;
			calculateNearestSafePoint();

		} else if (y > 170 && y < 230 ) {

			// The arrows sit in the 170 to 230 band. Right moves only to an unlocked next level,
			// and left only moves when above level 0; they play at rates 1.2 and 0.9.
			if(rightArrowButtonOn && x > mCanvasWidth - 64 && mSubLevel < pins[pin].getLevels().length-1 && !pins[pin].getLevels()[mSubLevel+1].isLocked()) {
				if(mSubLevel < pins[pin].getLevels().length-1) {
					mSubLevel++;
					playSound(SOUND_CLICK, 1.2f);
				}
			} else if(leftArrowButtonOn && x < 64 && mSubLevel > 0) {
				
				mSubLevel--;
				playSound(SOUND_CLICK, .9f);
			}
		}
		
	}

	/**
	 * Records which control a press lands on, testing the same boxes in the same order as the
	 * release handler.
	 */
	private void handleLevelInputScreenDownEvent(float x, float y, int pin) {
		if(y > 285 && y < 345 && x > (mCanvasWidth/2)-50 && x < (mCanvasWidth/2)+50) {
			goButtonOn = true;
		} else if (x < 70 && mCanvasHeightForTouchPurposes-y < 70) {
			backArrowButtonOn = true;
		} else if (y > 170 && y < 230 ) {
			if(pin < pins.length &&  x > mCanvasWidth - 64 && mSubLevel < pins[pin].getLevels().length-1 && !pins[pin].getLevels()[mSubLevel+1].isLocked()) {
				if(mSubLevel < pins[pin].getLevels().length-1) {
					rightArrowButtonOn = true;
				}
			} else if(x < 64 && mSubLevel > 0) {
				leftArrowButtonOn = true;
			}
		}
	}
	
	/**
	 * Turns the current scroll into a pan target inside the map limits, so the zoom-out settles on
	 * a valid view; for example, an X of 30 targets 0 and -800 targets -704.
	 */
	private void calculateNearestSafePoint() {
		
		if(scrollXOffset > 0)
			mPanToX = 0;
		else if(scrollXOffset < -704)
			mPanToX = -704;
		else
			mPanToX = scrollXOffset;
		
		if(scrollYOffset < mCanvasHeight + (-756))
			mPanToY = mCanvasHeight + (-756);
		else if(scrollYOffset > 0)
			mPanToY = 0;
		else
			mPanToY = scrollYOffset;
	}
	
	// see if it is close to a pin
	private void selectNearestPin(float x, float y) {
		
		// Picks the unlocked pin closest to the tap, within 40 units. The starting value of 1000
		// is beaten by any hit, and ties keep the lower index because the comparison is strict. A
		// miss sets both indices to -1.
		int nearest = -1;
		double nearestValue = 1000;
		
		for(int i = 0; i < pins.length; i++) {
			if(pins[i].isLocked() == false) {
				// The tap, already flipped to bottom-up y, is moved into map space by removing the
				// scroll offsets.
				double dist = pins[i].getDistanceFrom(x-scrollXOffset, y-scrollYOffset);
				if(dist < 40 && dist < nearestValue) {
					nearestValue = dist;
					nearest = i;
				}
			}
		}
		
		mSelectedPin = nearest;
		mLastSelectedPin = nearest;
		
		if(mSelectedPin != -1) {
			// Centres the pin horizontally, at half the 320 width, and 100 units above the canvas
			// bottom; a pin at (500, 300) targets (-340, -200).
			mPanToX = -(pins[mSelectedPin].getX() - 320/2);
			mPanToY = -(pins[mSelectedPin].getY() - 200/2);
			this.playSound(SOUND_ZOOM_IN, false);
			mSliderX = 320;
			
			// The first pin opened shows the detail tutorial once and stores it as seen for this
			// profile.
			if(haveShownTutorialDetail == false) {
				ToolTip currentTool = new ToolTip(3, "Here you can see the levels available at this location.", -1, -1);
				tooltipRenderer.setTooltip(currentTool);
				haveShownTutorialDetail = true;
				DbAdaptor dba = new DbAdaptor(getContext());
				dba.open();
				Profile p = dba.getActiveProfile();
				dba.setMessageStatus(p, (type * 100) + 3);
				dba.close();
			}
		}
	}

	public void finishUp() {
		if(mParent != null) {
			((Map) mParent).setMusicContinues(true);
			mParent.finish();
		}
	}

	public void setSound(boolean fxEnabled, boolean musicEnabled) {
		soundFXEnabled = fxEnabled;
		soundMusicEnabled = musicEnabled;
	}
	
	/**
	 * Applies a finished level's result. progress names the world and level. quietly suppresses
	 * advancing the panel, world-unlock announcements and the completion count-up. complete is the
	 * new overall percentage, and cageProgress feeds the cage-reward lookup. A world of -1 only
	 * clears the announcement queue.
	 */
	public void updateLevelData(GameProgress progress, boolean quietly, float complete, int[] cageProgress) {
		unLocks = new Vector<Unlockable>();
		showUnlocks = false;
		
		if(progress.getWorld() != -1) {
			
			// Worlds of 30 or more are reduced by 30 to get pin indices, so 32 updates pin 2; the
			// passed progress object is changed in place.
			if(progress.getWorld() >= 30)
				progress.setWorld(progress.getWorld() - 30);
			
			LevelDescription ld = pins[progress.getWorld()].getLevels()[progress.getLevel()];
			ld.setMedal(progress.getMedal());
			ld.setRescues(progress.getCages());
			
			pins[progress.getWorld()].checkComplete();
			
			// Unlocks the pin's next level if there is one. The first such result per profile
			// raises the mode's summary tooltip instead; later non-quiet results advance the open
			// panel to the new level.
			if(pins[progress.getWorld()].getLevels().length > progress.getLevel() + 1) {
				pins[progress.getWorld()].getLevels()[progress.getLevel() + 1].setLocked(false);
			
				if(type == 0 && haveShownSummmaryExplanation == false)
				{
					ToolTip currentTool = new ToolTip(5, "Well done, you beat the first level!", -1, -1);
					tooltipRenderer.setTooltip(currentTool);
					haveShownSummmaryExplanation = true;
					DbAdaptor dba = new DbAdaptor(getContext());
					dba.open();
					Profile p = dba.getActiveProfile();
					dba.setMessageStatus(p, (type * 100) + 4);
					dba.close();
				} else if(type == 1 && haveShownSummmaryExplanation == false)
				{
					ToolTip currentTool = new ToolTip(25, "Well done, you beat the first level!", -1, -1);
					tooltipRenderer.setTooltip(currentTool);
					haveShownSummmaryExplanation = true;
					DbAdaptor dba = new DbAdaptor(getContext());
					dba.open();
					Profile p = dba.getActiveProfile();
					dba.setMessageStatus(p, (type * 100) + 4);
					dba.close();
				} else if(!quietly && mSelectedPin != -1 && mSubLevel < pins[mSelectedPin].getLevels().length-1) {
					mSubLevel++;
				}
			}
			
			// save progress
			DbAdaptor dba = new DbAdaptor(mParent);
			dba.open();
			Profile p = dba.getActiveProfile();
			
			// CageUnlockConstants chooses a cage reward from the progress and the player's
			// existing unlocks; the reward is announced only when submitUnlockable returns true.
			Vector<Unlockable> playersUnlocks = dba.getUnlockablesList(p);
			Unlockable unlock = CageUnlockConstants.getUnlock(cageProgress, playersUnlocks);
			
			if(unlock != null) {
				if(dba.submitUnlockable(p, unlock.getId())) {
					addUnlock(unlock);
					// Unlockable 39 also reports an achievement. The empty callbacks and the catch
					// mean any failure leaves the map unaffected.
					if(unlock.getId() == 39) {
					
						try {
							new Achievement("661462").unlock(new Achievement.UnlockCB() {
							    @Override
							    public void onSuccess(boolean newUnlock) {
							    }
							    @Override
							    public void onFailure(String exceptionMessage) {
							    }
							});
						} catch (Exception e) {
						}
					}
				}
			}
			
			// Level rewards of types 3 and 4 are announced when the database accepts them, even
			// when quiet. Type 1 rewards run last: they unlock a still-locked pin and the given
			// level on it, and are announced only when not quiet.
			if(ld.getUnlocks() != null) {
				for(Unlockable ul : ld.getUnlocks()) {
					if(ul.getType() == 3 || ul.getType() == 4) {
						if(dba.submitUnlockable(p, ul.getId()))
							addUnlock(ul);
					}
				}
				
				// unlock worlds last
				for(Unlockable ul : ld.getUnlocks()) {
					if(ul.getType() == 1) {
						if(pins[ul.getId()].isLocked()) {
							pins[ul.getId()].setLocked(false);
							pins[ul.getId()].getLevels()[ul.getSubId()].setLocked(false);
							if(!quietly)
								addUnlock(ul);
						}
					}
				}
			}
			
			dba.close();
			
			// The target only rises; above 99.75 percent, the mode's completion achievement is
			// reported.
			if(!quietly && mCompleteTarget < complete) {
				mCompleteTarget = complete;
				if(mCompleteTarget > 99.75) {
					try {
						if(type == 0) {
							new Achievement("661352").unlock(new Achievement.UnlockCB() {
							    @Override
							    public void onSuccess(boolean newUnlock) {
							    }
							    @Override
							    public void onFailure(String exceptionMessage) {
							    }
							});
						} else if(type == 1) {
							new Achievement("661422").unlock(new Achievement.UnlockCB() {
							    @Override
							    public void onSuccess(boolean newUnlock) {
							    }
							    @Override
							    public void onFailure(String exceptionMessage) {
							    }
							});				
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Opens the announcement panel and plays the prize sound for every entry added.
	 */
	private void addUnlock(Unlockable ul) {
		this.showUnlocks = true;
		playSound(SOUND_PRIZE, false);
		unLocks.add(ul);
	}

	/**
	 * Back first leaves a selected pin, using the same zoom-out as the panel's back button.
	 * Otherwise it closes the activity once the map has loaded. Every back press counts as
	 * handled; other keys return false.
	 */
	public boolean onKeyDown(int keyCode) {
		boolean keyWasHandled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mSelectedPin != -1) {
				mSelectedPin = -1;
				keyWasHandled = true;
				playSound(SOUND_ZOOM_OUT, false);
				mPulseScale = 0;
				calculateNearestSafePoint();
			} else {
				if(haveLoaded)
					finishUp();
				keyWasHandled = true;
			}
		};
		
		return keyWasHandled;
	}

	public void setLoaded(boolean haveLoaded) {
		this.haveLoaded = haveLoaded;
	}

	/**
	 * Raises the target only when f is larger. The achievement check runs on every call, whether
	 * or not the target changed, and any failure is swallowed.
	 */
	public void setComplete(float f) {
		if(mCompleteTarget < f) {
			mCompleteTarget = f;
		}
		
		try {
			if(mCompleteTarget > 99.75) {
				if(type == 0) {
					new Achievement("661352").unlock(new Achievement.UnlockCB() {
					    @Override
					    public void onSuccess(boolean newUnlock) {
					    }
					    @Override
					    public void onFailure(String exceptionMessage) {
					    }
					});
				} else if(type == 1) {
					new Achievement("661422").unlock(new Achievement.UnlockCB() {
						    @Override
						    public void onSuccess(boolean newUnlock) {
						    }
						    @Override
						    public void onFailure(String exceptionMessage) {
						    }
						});				
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True stops updatePhysics from raising the older-phone note.
	 */
	public void setConfirmedMap(boolean confirmedMap) {
		this.confirmedMap  = confirmedMap;
	}
	
}
