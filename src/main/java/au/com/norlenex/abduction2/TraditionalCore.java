/*
 * Runs one session of a vertical bouncing game on OpenGL ES: updatePhysics advances the player,
 * world height, platforms, bonuses, power-ups and particles each frame, and drawFrame draws them
 * back to front with the HUD and an end-of-level summary. The integer mMode steers both: 8 counts
 * down, 4 is play, 3 and 6 ride a rocket, 7 shows the summary, 5 and 1 count down to finishing the
 * activity, and 2 pauses. mCurrentHeight is the world height at the bottom of the view; the player
 * stays between fixed screen lines and any excess scrolls the world. Touches, keys, tilt and
 * lifecycle calls from the host change the mode or sideways acceleration.
 */
package au.com.norlenex.abduction2;

import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import au.com.norlenex.abduction2.framework.GLSprite;
import au.com.norlenex.abduction2.objects.Accessory;
import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Feature;
import au.com.norlenex.abduction2.objects.Particle;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.Player;
import au.com.norlenex.abduction2.objects.PowerUp;
import au.com.norlenex.abduction2.objects.SceneryLayer;
import au.com.norlenex.abduction2.objects.Weather;
import au.com.norlenex.abduction2.tools.TextRenderer;
import au.com.norlenex.abduction2.tools.ToolTip;
import au.com.norlenex.abduction2.types.Coord;
import au.com.norlenex.abduction2.types.Level;
import au.com.norlenex.abduction2.types.LevelDescription;

import com.openfeint.api.resource.Achievement;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the older SensorListener callback interface, so accelerometer values arrive through
 * onSensorChanged as a sensor id and a value array.
 */
public class TraditionalCore extends AbductionCore implements
		SensorListener {

	/**
	 * Keys into soundPoolMap. initSounds loads only some of them, depending on weather and mode,
	 * and feature and bonus updates return these same numbers as the sound to play.
	 */
	public static final int SOUND_RAINLOOP = 1;
	public static final int SOUND_THUNDER = 2;
	public static final int SOUND_PLANE = 3;
	public static final int SOUND_BONUS = 4;
	public static final int SOUND_CHUTE = 5;
	public static final int SOUND_BAM = 6;
	public static final int SOUND_BOING = 7;
	public static final int SOUND_FALL = 8;
	public static final int SOUND_SPLAT = 9;
	public static final int SOUND_WAVES = 10;
	public static final int SOUND_GULL = 11;
	public static final int SOUND_CRANK = 12;
	public static final int SOUND_BLEEP = 13;
	public static final int SOUND_BANG = 14;
	public static final int SOUND_ROCKET = 15;
	public static final int SOUND_CLICK = 16;
	public static final int SOUND_CRUMBLE = 17;
	public static final int SOUND_BUBBLES = 18;
	public static final int SOUND_HIJUMP = 19;
	public static final int SOUND_PICKUP = 20;
	public static final int SOUND_SATELLITE = 21;
	public static final int SOUND_FANFARE = 22;
	public static final int SOUND_MUSIC1 = 25;

	/**
	 * Stages of the summary panel animation, kept in the float mSummaryAnimStage. The numbers are
	 * not in play order: DONE is 3 and COWPIE is 4, so a test such as stage > MEDAL holds in both.
	 */
	private static final int SUMMARY_ANIM_STAGE_SLIDE = 0;
	private static final int SUMMARY_ANIM_STAGE_CAGES = 1;
	private static final int SUMMARY_ANIM_STAGE_DONE = 3;
	private static final int SUMMARY_ANIM_STAGE_MEDAL = 2;
	private static final int SUMMARY_ANIM_STAGE_COWPIE = 4;

	/**
	 * Platforms alternate between two images on a 0.2 s cycle, showing the alternate image while
	 * useAlternateImageTimer is above this value.
	 */
	private static final float ALTERNATE_IMAGE_TIMER = 0.1f;
	/**
	 * Weather particles may drift 40 px past a screen edge before wrapping to the opposite side.
	 */
	private static final float PARTICLE_SCREEN_BORDER_BUFFER = 40;
	/**
	 * Vertical speeds are in px per second, negative when falling. Landing on a platform faster
	 * than 1000 px/s downward kills, and a parachute power-up catches such a fall by setting the
	 * speed to -100.
	 */
	private static final float DEATH_SPEED = -1000;
	private static final float PARACHUTE_SPEED = -100;

	/**
	 * Multiplies the current bounce speed, so with the high-jump power-up active a trampoline
	 * throws even higher.
	 */
	private static final float TRAMPOLINE_MODIFIER = 1.3f;

	/**
	 * World heights whose crossing unlocks an achievement in mode type 2; they are tested in
	 * rising order.
	 */
	private static final int JUPITER_HEIGHT = 20500;
	private static final int MARS_HEIGHT = 15500;
	private static final int NEPTUNE_HEIGHT = 37500;
	/**
	 * Upward acceleration in px per second squared that a fan adds while the player is in its
	 * column.
	 */
	private static final float FAN_SPEED = 2000;

	/**
	 * END_MARKER closes the digits laid out in the reusable char buffers, and UP_MARKER prefixes
	 * the distance to the next high score.
	 */
	private static final char END_MARKER = '\0';
	private static final char UP_MARKER = '^';

	// Shared output buffer for numeric text drawn in the UI
	static final char[] charBuffer = new char[12];

	/**
	 * Mode to return to when unPause runs; setState stores it only on the first move into pause.
	 */
	private int mLastMode;

	GLSprite mUfo;

	GLSprite mBonusHighjump;
	GLSprite mBonusSlowmo;
	GLSprite mBonusCrumble;
	GLSprite mBonusChute;

	GLSprite mBronze;
	GLSprite mSilver;
	GLSprite mGold;
	GLSprite mShine;
	GLSprite mDescBubble;
	GLSprite mUfoBeam;

	GLSprite mBonusHighjumpLogo;
	GLSprite mBonusSlowmoLogo;
	GLSprite mBonusCrumbleLogo;

	GLSprite mChute;

	GLSprite mHalfCage;
	GLSprite mSmoke;

	GLSprite mInsertCoin;

	GLSprite mSummaryLogo;

	private GLSprite mSecondBg;
	private GLSprite mWaterBg;
	private GLSprite mLightning;
	private GLSprite mRain;
	private GLSprite mRainSplash;

	private Weather mWeather;

	private Particle[] mParticles;
	private Particle[] mConfettiParticles;
	private Particle[] mCageParticles;
	private Particle[] mPlatformParticles;
	private Particle[] mSmokeParticles;

	private Platform mPlatform;

	private boolean mWin;

	private GLSprite mSketchCanvas;

	GLSprite mRetryButton;
	GLSprite mRetryButtonOn;
	GLSprite mContinueButton;
	GLSprite mContinueButtonOn;

	/**
	 * Starts in the countdown mode 8, so play begins only after mStartTimer runs out.
	 */
	private int mMode = 8;
	/**
	 * Seconds left before the activity is finished while in mode 5 or 1.
	 */
	private double mCountdown = 5;
	private boolean continueButtonOn = false;
	private boolean retryButtonOn = false;
	/**
	 * Multiplies both the sideways move per frame and the lean angle of the player sprite.
	 */
	private int mSensitivity = 5;
	/**
	 * The single player whose position, speed, power-ups, followers and movement history the whole
	 * class reads and writes.
	 */
	private Player player1 = new Player(10, 13, 17, REGULAR_BOUNCESPEED,
			new Vector<PowerUp>(), 0, 0, -1);
	/**
	 * Runs from 0 up to 0.2 s and wraps, selecting which platform image to draw.
	 */
	private double useAlternateImageTimer = 0;

	/**
	 * Time until the next weather event, shared by underwater bubble bursts and storm strikes;
	 * drawBackdrop reads it to time the lightning flash.
	 */
	private double randomEventTimer = 10;
	/**
	 * Frame counter from 0 to 15 that steps the rain layer offset and revives one raindrop per
	 * cycle.
	 */
	private int mRainTimer = 0;
	/**
	 * Cycles through 0 to 2 s; the UFO above the goal slides right during the first second and
	 * back during the second.
	 */
	private double mUfoTimer = 0;
	private float mUfoWobble = 0;
	private boolean mUfoWobbleDir = true;
	/**
	 * Screen x of the next lightning image, picked when the storm timer resets.
	 */
	private float mNextStormStrikeX = 0;

	private MediaPlayer musicPlayer;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * SoundPool stream id of the looping rain sound, or -1 when none was started.
	 */
	private int mLoopId = -1;
	/**
	 * Alpha of the plain water backdrop, swinging between 0.5 and 1.
	 */
	private float mAmbientAlpha = 1;
	private boolean mAmbientAlphaDir = true;

	/**
	 * The rocket bonus being ridden; doRocket sets it, and it must be non-null while the mode is 3
	 * or 6 because those modes move and draw it.
	 */
	private Bonus mRocket = null;

	/**
	 * Seconds since the last smoke puff during the rocket climb.
	 */
	private float mLastRocketSmoke;
	/**
	 * Horizontal offset of the whole summary panel; 400 places it off screen and updateSummaryAnim
	 * slides it to 0.
	 */
	private float mSummarySliderX = 400;
	/**
	 * Its meaning depends on the stage: cage progress, medal scale or cow scale.
	 * mLastSummaryAnimProgress keeps the previous frame's value so each cage sound plays once.
	 */
	private float mSummaryAnimProgress = 1;
	private float mLastSummaryAnimProgress = 1;
	private float mSummaryAnimStage = 0;
	/**
	 * Medal for this run; a death sets MEDAL_NONE, and whether the retry button appears depends on
	 * it.
	 */
	private int mMedal = LevelDescription.MEDAL_BRONZE;
	/**
	 * Rotation in degrees of the medal shine, falling by 90 each second.
	 */
	private float mShineRot;

	/**
	 * Countdown in seconds before play; each drop of its integer part triggers a bleep.
	 */
	private float mStartTimer = 3.0f;
	/**
	 * Play time in seconds, counted only in modes 3, 4 and 6 and compared with the level's medal
	 * times.
	 */
	private float mTimer = 0;
	private SensorManager mSensorManager;
	private boolean haveLoaded = false;
	/**
	 * May stay null, in which case a death does not vibrate.
	 */
	private Vibrator mVibrator;

	/**
	 * Makes the falling sound play once per run; restart clears it.
	 */
	private boolean mHavePlayedFallSound = false;
	private int mWorld;
	private int mSubLevel;

	/**
	 * Limits each storm strike to one frame cleared to white.
	 */
	private boolean mHaveFlashed;

	/**
	 * Recomputed every frame from power-ups; while true, any platform landed on except the goal
	 * breaks.
	 */
	boolean isCrumble = false;

	/**
	 * Moveable platform being dragged between a touch down and the matching up.
	 */
	private Platform mSelectedItem;
	/**
	 * Time in ms of the last crank sound, so dragging repeats it at most every 800 ms.
	 */
	private long mLastCrank;

	/**
	 * Seconds left of the enlarged rank number after the player passes a high score.
	 */
	private float currentPositionTimer = 0;

	/**
	 * Trampoline bounces since the last landing on an ordinary platform.
	 */
	private int mTrampCount;

	private boolean showProgress = false;

	/**
	 * Reused buffers for drawing numbers in drawUI without building a new string each frame; they
	 * grow only when a number needs more room.
	 */
	private char[] posChars = new char[5];
	private char[] nextChars = new char[12];
	private StringBuffer posText = new StringBuffer(4);
	private StringBuffer nextText = new StringBuffer(11);

	/**
	 * Set once finishUp runs, so onPause no longer switches to the pause mode.
	 */
	private boolean mFinishing = false;

	/**
	 * Lets the result-and-finish step run once, even though mCountdown keeps falling below zero
	 * afterwards.
	 */
	private boolean mCalledFinish;
	/**
	 * Added to each raw accelerometer x reading in onSensorChanged.
	 */
	private float mCalibrationOffset;

	/**
	 * Parachutes opened this session; the second one unlocks an achievement.
	 */
	private int mChuteCount;
	

	/**
	 * conv3D goes into the inherited threeD flag, which is passed on to most draw calls.
	 */
	public TraditionalCore(MainLauncher parent, float canvasWidth,
			float canvasHeight, boolean conv3D) {
		super(parent, canvasWidth, canvasHeight);
		threeD = conv3D;
	}

	/**
	 * Advances one frame. elapsed is the real time since the previous call; the steps update
	 * timers, weather, features, bonuses and particles, then move the player by mode, scroll the
	 * world and test platforms and bonuses. The pause mode returns before mLastTime is stored,
	 * which is why unPause resets mLastTime.
	 */
	protected void updatePhysics() {
		if (mMode == 2) {
			return;
		}
		long now = System.currentTimeMillis();
		float elapsed = (now - mLastTime) / 1000.0f;

		textRenderer.update(elapsed);

		int type = mType;

		// Intro tooltip for the mode type; setState(2) pauses play until the last tooltip of its
		// chain is dismissed in onTouchEvent, which unpauses.
		if (showTutorial) {
			if (type == 0) {
				ToolTip tt = new ToolTip(1,
						"Jump up to the top platform to complete the level...",
						-1, -1);
				tooltipRenderer.setTooltip(tt);
				setState(2);
			} else if (type == 1) {
				ToolTip tt = new ToolTip(
						10,
						"Jump up to the top platform without falling to the bottom of the screen!",
						-1, -1);
				tooltipRenderer.setTooltip(tt);
				setState(2);
			} else if (type == 2) {
				ToolTip tt = new ToolTip(20,
						"See how high you can get without falling!", -1, -1);
				tooltipRenderer.setTooltip(tt);
				setState(2);
			} else if (type == 3) {
				ToolTip tt = new ToolTip(30,
						"No high scores, no falling, this mode is just for fun!", -1, -1);
				tooltipRenderer.setTooltip(tt);
				setState(2);				
			} else if (type == 4) {
				ToolTip tt = new ToolTip(70, "Eat as much pie as you can!", -1,
						-1);
				tooltipRenderer.setTooltip(tt);
				setState(2);
			}
			showTutorial = false;
		} else {
			// Types 0 to 2 introduce each new platform kind once. Since every tooltip pauses the
			// game, at most one starts per frame and the next waits until play resumes.
			if (type < 3) {
				if (!haveShownMovable && mLevel.hasMovable()) {
					ToolTip tt = new ToolTip(40,
							"Look out for a new platform type on this level!",
							-1, -1);
					haveShownMovable = true;
					tooltipRenderer.setTooltip(tt);
					setState(2);
				} else if (!haveShownFans && mLevel.hasFans()) {
					ToolTip tt = new ToolTip(50,
							"This level contains fans!", -1, -1);
					haveShownFans = true;
					tooltipRenderer.setTooltip(tt);
					setState(2);
				} else if (!haveShownSpikes && mLevel.hasSpikes()) {
					ToolTip tt = new ToolTip(60,
							"Look out for spikes on this level!", -1, -1);
					haveShownSpikes = true;
					tooltipRenderer.setTooltip(tt);
					setState(2);

				}

			}
		}

		// Both values are reset every frame so that only power-ups still active this frame can
		// raise the bounce speed or set the crumble flag below.
		player1.setBounceSpeed(REGULAR_BOUNCESPEED);
		isCrumble = false;

		if (currentPositionTimer > 0) {
			currentPositionTimer -= elapsed;
			if (currentPositionTimer < 0) {
				currentPositionTimer = 0;
			}
		}

		// Called with the full frame time; slow motion halves elapsed only further down in this
		// method.
		player1.update(elapsed);

		// Wraps instead of resetting, so no time is lost: 2.05 becomes 0.05.
		mUfoTimer += elapsed;
		if (mUfoTimer > 2) {
			mUfoTimer -= 2;
		}

		// Rocks the UFO between about -10 and 10 degrees at 40 degrees per second.
		if (mUfoWobbleDir) {
			mUfoWobble += 40 * elapsed;
			if (mUfoWobble > 10) {
				mUfoWobbleDir = false;
			}
		} else {
			mUfoWobble -= 40 * elapsed;
			if (mUfoWobble < -10) {
				mUfoWobbleDir = true;
			}
		}

		// A power-up takes effect only while its update returns true. In type 4 power-ups have no
		// effect and are counted instead: carrying more than 10 makes every landing break the
		// platform.
		if (type != 4) {
			for (int i = 0; i < player1.getPowerUps().size(); i++) {
				if (player1.getPowerUps().get(i).update(elapsed)) {
					switch (player1.getPowerUps().get(i).getType()) {
					case PowerUp.TYPE_HIGHJUMP:
						player1.setBounceSpeed(HIGHJUMP_BOUNCESPEED);
						break;
					case PowerUp.TYPE_SLOWMO:
						// Halves the time step for all later physics of this frame, so two active
						// slow-motion power-ups quarter it.
						elapsed /= 2;
						break;
					case PowerUp.TYPE_PARACHUTE:
						// The parachute waits until the fall speed passes DEATH_SPEED, then slows
						// it to -100 and is marked dead, so one pickup saves one fall.
						if (player1.getDY() < DEATH_SPEED) {
							player1.setDY(PARACHUTE_SPEED);
							player1.setUsingChute(true);
							mChuteCount ++;
							// Unlock failures are caught and ignored, so the achievement service
							// cannot interrupt play; the same pattern repeats throughout.
							if (mChuteCount>1){
								try {
									new Achievement("661482").unlock(new Achievement.UnlockCB() {
										
										@Override
										public void onSuccess(boolean success) {
										}
										
										@Override
										public void onFailure(String exceptionMessage) {
										}
									});
								} catch (Exception e) {
								}
							}
							playSound(SOUND_CHUTE, false);
							player1.getPowerUps().get(i).setAlive(false);
						}

						break;
					case PowerUp.TYPE_CRUMBLE:
						isCrumble = true;
						break;
					}
				}
			}
		} else {
			if (player1.getPowerUps().size() > 10) {
				isCrumble = true;
			}
		}

		// Plays the first time the fall speed passes DEATH_SPEED after the power-ups have run, so
		// a parachute opening this frame has already slowed the fall and no sound plays.
		if (player1.getDY() < DEATH_SPEED && !mHavePlayedFallSound) {
			playSound(SOUND_FALL, false);
			mHavePlayedFallSound = true;
		}


		// Counts only while the player moves under control or on the rocket, so the countdown,
		// pause and summary are not timed.
		if (mMode == 4 || mMode == 3 || mMode == 6) {
			mTimer += elapsed;
		}

		useAlternateImageTimer += elapsed;
		if (useAlternateImageTimer > ALTERNATE_IMAGE_TIMER * 2) {
			useAlternateImageTimer -= ALTERNATE_IMAGE_TIMER * 2;
		}

		// Moves 0.1 per second, so one swing from 1 down to 0.5 and back takes 10 s.
		if (mAmbientAlphaDir) {
			mAmbientAlpha += elapsed / 10;
			if (mAmbientAlpha > 1) {
				mAmbientAlpha = 1;
				mAmbientAlphaDir = false;
			}
		} else {
			mAmbientAlpha -= elapsed / 10;
			if (mAmbientAlpha < 0.5) {
				mAmbientAlpha = 0.5f;
				mAmbientAlphaDir = true;
			}
		}

		// Specific work per level
		if (mLevel.getWeather() == Level.UNDERWATER) {
			// While the timer is below 0.1 every frame plays a bubble sound and spawns a bubble
			// near the player, giving a short burst; once below 0 it resets to 3 to 6 s.
			randomEventTimer -= elapsed;
			if (randomEventTimer < 0.1) {
				playSound(SOUND_BUBBLES, true);
				activateParticle(
						player1.getX() + (float) (Math.random() * 25),
						player1.getY(), 2 + Math.random() * 3);
				if (randomEventTimer < 0) {
					randomEventTimer = Math.random() * 3 + 3;
				}
			}
		}

		if (mLevel.getWeather() == Level.STORM) {
			randomEventTimer -= elapsed;
			// Resets to a 2 to 10 s interval and plays thunder now; drawBackdrop shows the flash
			// and the lightning at the chosen x in the last 0.2 s of the interval.
			if (randomEventTimer < 0) {
				randomEventTimer = Math.random() * 8 + 2;
				mNextStormStrikeX = (float) (Math.random() * mCanvasWidth - 100);
				mHaveFlashed = false;
				playSound(SOUND_THUNDER, true);

			}

		}

		if (mWeather != null) {
			mWeather.update(elapsed);
		}

		// previousHeight keeps the height from before this frame's scrolling so that crossings of
		// platform lines and achievement heights can be detected.
		float previousHeight = mCurrentHeight;
		float currentHeight = previousHeight;

		// A feature returns a sound id to play, or -1 for none.
		for (Feature feature : mFeatures) {
			int res = feature.update(currentHeight, elapsed);
			if (res != -1) {
				playSound(res, false);
			}
		}

		synchronized (mBonuses) {
			for (int i = 0; i < mBonuses.size(); i++) {
				int res = mBonuses.get(i).update(currentHeight, elapsed);
				// A result of 0 or more from a bonus update is a sound id to play. A result of -2
				// only releases a bubble particle, and only underwater.
				if (res >= 0) {
					playSound(res, false);
				} else if (res == -2) {
					if (mLevel.getWeather() == Level.UNDERWATER) {
						activateParticle(
								mBonuses.get(i).getX()
										+ (float) (Math.random() * 15),
								mBonuses.get(i).getY() - currentHeight,
								1 + Math.random() * 3);
					}
				}
			}
		}

		// ddx is a position change applied straight to x, not a speed: tilt 2, sidewaysAbility 1,
		// sensitivity 5 and a 0.02 s frame move the player 0.2 px. ddy is gravity's change to
		// vertical speed for the frame.
		float ddx = player1.getDdX() * elapsed
				* (player1.getSidewaysAbility() * mSensitivity);
		float ddy = -PHYS_DOWN_ACCEL_SEC * elapsed;

		// Counts down only in modes 5 and 1, then hands a result to the parent activity and
		// finishes it. The continue button sets mCountdown to 0, so this happens on the next
		// frame.
		if (mMode == 5 || mMode == 1) {
			mCountdown -= elapsed;
			if (mCountdown < 0 && !mCalledFinish) {
				Intent resultData = new Intent();
				if (mMode == 5) {
					// Type 1 reports gold for any medal other than none; other types report mMedal
					// as it is.
					resultData.putExtra(
							"medal",
							type == 1 ? (mMedal == LevelDescription.MEDAL_NONE ? LevelDescription.MEDAL_NONE
									: LevelDescription.MEDAL_GOLD)
									: mMedal);
					resultData.putExtra("cages",
							player1.getNoOfTotalFriends());
					// Type 1 worlds are reported offset by 30, so world 2 goes back as 32.
					resultData
							.putExtra(
									"world",
									mWorld
											+ (type == 1 ? 30
													: 0));
					resultData.putExtra("level", mSubLevel);
					resultData.putExtra("time", mTimer);
				}

				// Type 2 returns the reached height as the result code, truncated to int; every
				// other type returns 1.
				if (type != 2) {
					mParent.setResult(1, resultData);

				} else {
					mParent.setResult((int) currentHeight, resultData);
				}
				mCalledFinish = true;
				mParent.finish();
			}
		}

		if (mMode == 7) {
			updateSummaryAnim(elapsed);
		} else if (mMode == 8) {
			// Bleeps whenever the integer part drops: 3.0 to 2.98 bleeps, as do the drops to 1 and
			// to 0, so three bleeps come before the bang at zero and play starts in mode 4.
			int before = (int) mStartTimer;
			mStartTimer -= elapsed;
			int after = (int) mStartTimer;

			if (before != after) {
				playSound(SOUND_BLEEP, false);
				if (after == 2) {
					System.gc();
				}
			}

			if (mStartTimer <= 0) {
				playSound(SOUND_BANG, false);
				// Music starts here rather than in startSoundLoops, so it begins together with
				// play.
				if (soundMusicEnabled) {
					if (musicPlayer != null) {
						musicPlayer.start();
					}
				}
				setState(4);
			}
		}

		// Runs in every mode except pause, so rain and confetti keep moving behind the summary.
		updateParticlePhysics(elapsed);

		// Rocket climb: speed grows by 100 px/s each second up to 700, and position uses the
		// average of old and new speeds. Above screen y 280 the excess scrolls the world and adds
		// to the score.
		if (mMode == 3) {

			float dyOld = player1.getDY();
			if (player1.getDY() < 700) {
				if (player1.getDY() < 100) {
					// Followers are hidden while the rocket is still slow and come back when the
					// rocket phase ends.
					player1.setDrawFollowers(false);
				}
				player1.setDY(player1.getDY() + 100 * elapsed);
				player1.setY(player1.getY()
						+ ((player1.getDY() + dyOld) * elapsed / 2));

				if (player1.getY() > 280) {
					float diff = player1.getY() - 280;
					player1.setScore(player1.getScore() + diff);
					currentHeight += diff;
					mCurrentHeight = currentHeight;
					shiftAllParticles(-diff);
					player1.setY(280);
				}
				// The rocket sprite rides with the player; only y changes, as nothing moves the
				// player sideways in this mode.
				mRocket.setY(player1.getY());
				mLastRocketSmoke += elapsed;
				if (mLastRocketSmoke > 0.17) {
					mLastRocketSmoke = 0;
					addSmoke();
				}
			} else {
				// At 700 px/s the climb ends and mode 6 coasts under gravity.
				setState(6);
			}
			// The history feeds drawFollowers, which places each follower ten entries further
			// back.
			player1.getHistory().add(player1.getX(),
					player1.getY() + currentHeight, player1.getDdX() < 0);
		} else if (mMode == 6) {
			float dyOld = player1.getDY();
			player1.setDY(player1.getDY() + ddy);
			player1.setY(player1.getY()
					+ ((player1.getDY() + dyOld) * elapsed / 2));

			if (player1.getY() > 280) {
				float diff = player1.getY() - 280;
				player1.setScore(player1.getScore() + diff);
				currentHeight += diff;
				mCurrentHeight = currentHeight;
				shiftAllParticles(-diff);
				player1.setY(280);
				mRocket.setY(player1.getY());
			}

			// At the top of the coast the player drops back into play in mode 4 with a parachute
			// at -100 px/s, followers shown, and the spent rocket released as cage particle 2.
			if (player1.getDY() <= 0) {
				setState(4);
				player1.setDY(-100);
				player1.setDrawFollowers(true);
				player1.setUsingChute(true);

				mCageParticles[2].reset(mRocket.getX(), mRocket.getY(), false,
						0);
			}
		} else if (mMode == 4) {
			// Normal play: gravity changes speed, a parachute caps the fall at -100 px/s, and x
			// and y move before the floor, scroll and platform tests.
			float dyOld = player1.getDY();
			player1.setDY(player1.getDY() + ddy);

			if (player1.isUsingChute()) {
				if (player1.getDY() < -100) {
					player1.setDY(-100);
				}
			}

			// Runs every frame while falling faster than 2000 px/s.
			if (player1.getDY() < -2000) {
				try {
					new Achievement("661522").unlock(new Achievement.UnlockCB() {
						
						@Override
						public void onSuccess(boolean success) {
						}
						
						@Override
						public void onFailure(String exceptionMessage) {
						}
					});
				} catch (Exception e) {					
				}
			}

			float oldY = player1.getY();

			// xOffset, which onSensorChanged adds to the tilt, decays toward 0 by 2 per second
			// from either side and stops at 0 without overshooting.
			if (player1.getXOffSet() > 0) {
				player1.setXOffSet(player1.getXOffSet() - (2 * elapsed));
				if (player1.getXOffSet() < 0) {
					player1.setXOffSet(0);
				}
			} else {
				player1.setXOffSet(player1.getXOffSet() + (2 * elapsed));
				if (player1.getXOffSet() > 0) {
					player1.setXOffSet(0);
				}
			}

			player1.setX(player1.getX() + ddx);

			player1.setY(player1.getY()
					+ ((player1.getDY() + dyOld) * elapsed / 2));

			// Leaving one side by more than half the collision width plus 3 px places the player
			// just beyond the other side: with a half width of 12 and width 320, x 335.5 wraps to
			// -15.
			if (player1.getX() > mCanvasWidth
					+ player1.getCharacterHalfImageWidthForCollisionDetectionPurposes()
					+ 3) {
				player1.setX(-(player1
						.getCharacterHalfImageWidthForCollisionDetectionPurposes() + 3));
			} else if (player1.getX() < -3
					- player1.getCharacterHalfImageWidthForCollisionDetectionPurposes()) {
				player1.setX(mCanvasWidth
						+ player1
								.getCharacterHalfImageWidthForCollisionDetectionPurposes()
						+ 3);
			}

			// For types other than 0, the floor at y -5 bounces the player only at height 0 or in
			// type 3; anywhere else falling through it is a death.
			if (type != 0) {
				if (player1.getY() < -5
						&& (currentHeight == 0 || type == 3)) {
					player1.setY(-5);
					player1.setDY(player1.getBounceSpeed());
					player1.setUsingChute(false);

				} else if (player1.getY() < -5) {
					playSound(SOUND_FALL, false);
					kill();

				} else if (player1.getY() > 280) {
					float diff = player1.getY() - 280;
					player1.setScore(player1.getScore() + diff);
					currentHeight += diff;
					mCurrentHeight = currentHeight;
					shiftAllParticles(-diff);
					player1.setY(280);
					// The rank rises by at most one place per frame when the height passes the
					// next higher score; reaching first place plays the fanfare, and the timer
					// enlarges the rank number for a second.
					if (type == 2) {
						if (mCurrentPosition > 0) {
							if (currentHeight > topScores[mCurrentPosition - 1]
									.getScore()) {
								mCurrentPosition--;
								if (mCurrentPosition == 0) {
									playSound(SOUND_FANFARE, false);
								}
								currentPositionTimer = 1;
							}
						}
					}
				}
			} else {
				// Type 0 can scroll back down. At the bottom of the level the ground kills only
				// when hit faster than DEATH_SPEED, otherwise it bounces.
				if (player1.getY() < -5 && currentHeight == 0) {
					// Dead

					if (player1.getDY() < DEATH_SPEED) {

						try {
							new Achievement("661412").unlock(new Achievement.UnlockCB() {
								
								@Override
								public void onSuccess(boolean success) {
								}
								
								@Override
								public void onFailure(String exceptionMessage) {
								}
							});
						} catch (Exception e) {
						}
						
						kill();
					} else {
						player1.setY(-5);
						player1.setDY(player1.getBounceSpeed());
						player1.setUsingChute(false);
					}
				} else if (!player1.isUsingChute() && player1.getY() < 80
						&& currentHeight > 0) {
					float diff = 80 - player1.getY();
					if (diff > currentHeight) {
						diff = currentHeight;
					}
					player1.setScore(player1.getScore() + (-diff));
					currentHeight -= diff;
					mCurrentHeight = currentHeight;
					shiftAllParticles(diff);
					// oldY moves with the player so the platform crossing test compares positions
					// in the same view.
					oldY += diff;
					player1.setY(80);
				} else if (player1.isUsingChute() && player1.getY() < 300
						&& currentHeight > 0) {
					float diff = 300 - player1.getY();
					if (diff > currentHeight) {
						diff = currentHeight;
					}
					if (diff > 6) {
						diff = 6;
					}
					player1.setScore(player1.getScore() + (-diff));
					currentHeight -= diff;
					mCurrentHeight = currentHeight;
					shiftAllParticles(diff);
					oldY += diff;
					player1.setY(player1.getY() + diff);
				} else if (player1.getY() > 280) {
					float diff = player1.getY() - 280;
					player1.setScore(player1.getScore() + diff);
					currentHeight += diff;
					mCurrentHeight = currentHeight;
					shiftAllParticles(-diff);
					player1.setY(280);
				}
			}

			// Height achievements fire on the frame the height crosses a threshold, and 3000
			// counts only in 3D. The higher ones sit in else branches, so each is tested only when
			// the lower threshold was already passed before this frame.
			if (type == 2) {
				try {
					if (threeD && previousHeight < 3000 && currentHeight > 3000) {
						new Achievement("661372").unlock(new Achievement.UnlockCB() {
							
							@Override
							public void onSuccess(boolean success) {
							}
							
							@Override
							public void onFailure(String exceptionMessage) {
							}
						});
					}

					if (currentHeight > MARS_HEIGHT) {
						if (previousHeight < MARS_HEIGHT) {
							new Achievement("661492").unlock(new Achievement.UnlockCB() {
								
								@Override
								public void onSuccess(boolean success) {
								}
								
								@Override
								public void onFailure(String exceptionMessage) {
								}
							});
						} else if (currentHeight > JUPITER_HEIGHT) {
							if (previousHeight < JUPITER_HEIGHT) {
								new Achievement("661502").unlock(new Achievement.UnlockCB() {
									
									@Override
									public void onSuccess(boolean success) {
									}
									
									@Override
									public void onFailure(String exceptionMessage) {
									}
								});
							} else if (currentHeight > NEPTUNE_HEIGHT) {
								if (previousHeight < NEPTUNE_HEIGHT) {
									new Achievement("661512").unlock(new Achievement.UnlockCB() {
										
										@Override
										public void onSuccess(boolean success) {
										}
										
										@Override
										public void onFailure(String exceptionMessage) {
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}

			// Platforms are tested after the move so oldY and the new y bracket this frame's path.
			checkPlatforms(oldY, previousHeight, elapsed, currentHeight);
			checkItems(currentHeight);
			player1.getHistory().add(player1.getX(),
					player1.getY() + currentHeight, player1.getDdX() < 0);
			// A new follower is counted once its delay reaches 0; see addFriend for the delay.
			if (player1.getNewFriendDelayCounter() > 0) {
				player1.setNewFriendDelayCounter(player1
						.getNewFriendDelayCounter() - 1);
				if (player1.getNewFriendDelayCounter() == 0) {
					player1.setNoFriends(player1.getNoFriends() + 1);
				}
			}
		}

		// Stored last, so the next call measures from here.
		mLastTime = now;
	}

	/**
	 * Steps the summary animation. SLIDE moves the panel in, then picks COWPIE for type 4, MEDAL
	 * for types 1 to 3, or CAGES for type 0; CAGES goes on to MEDAL, and MEDAL and COWPIE both end
	 * in DONE.
	 */
	private void updateSummaryAnim(float elapsed) {
		// 90 degrees per second gives a full turn every 4 s.
		mShineRot -= 90 * elapsed;
		if (mShineRot < 0) {
			mShineRot += 360;
		}

		if (mSummaryAnimStage == SUMMARY_ANIM_STAGE_SLIDE) {
			if (mSummarySliderX > 0) {
				// 600 px per second brings the panel from 400 to 0 in about 0.67 s.
				mSummarySliderX -= 600 * elapsed;
				if (mSummarySliderX <= 0) {
					if (mType == 4) {
						mSummaryAnimStage = SUMMARY_ANIM_STAGE_COWPIE;

						mSummaryAnimProgress = 0.7f;
						mLastSummaryAnimProgress = 0 ;
						mSummarySliderX = 0;
					}
					else if (mType != 0) {
						mSummaryAnimStage = SUMMARY_ANIM_STAGE_MEDAL;
						mSummaryAnimProgress = 8;
						mLastSummaryAnimProgress = 0 ;
						mSummarySliderX = 0;
					} else {
						mSummaryAnimStage = SUMMARY_ANIM_STAGE_CAGES;
						mSummaryAnimProgress = 0;
						mLastSummaryAnimProgress = 0 ;
						mSummarySliderX = 0;

					}
				}
			}
		} else if (mSummaryAnimStage == SUMMARY_ANIM_STAGE_CAGES) {
			// Progress runs from 0 to 4 at 2 per second; as it passes 1, 2 and 3 a bonus sound
			// plays for each saved animal, at rates 1, 1.1 and 1.2.
			mSummaryAnimProgress += 2 * elapsed;
			if (mSummaryAnimProgress > 1
					&& mLastSummaryAnimProgress < 1 && player1.getNoOfTotalFriends() > 0 ) {
				playSound(SOUND_BONUS, 1);
			}
			if (mSummaryAnimProgress > 2
					&& mLastSummaryAnimProgress < 2 && player1.getNoOfTotalFriends() > 1) {
				playSound(SOUND_BONUS, 1.1f);
			}
			if (mSummaryAnimProgress > 3
					&& mLastSummaryAnimProgress < 3 && player1.getNoOfTotalFriends() > 2) {
				playSound(SOUND_BONUS, 1.2f);
			}
			if (mSummaryAnimProgress > 4) {
				mSummaryAnimStage = SUMMARY_ANIM_STAGE_MEDAL;
				// 8 is the starting medal scale for the MEDAL stage.
				mSummaryAnimProgress = 8;
			}
			mLastSummaryAnimProgress = mSummaryAnimProgress;
		} else if (mSummaryAnimStage == SUMMARY_ANIM_STAGE_MEDAL) {
			// The scale falls from 8 to 1 at 12 per second, about 0.58 s, and the bam plays on
			// impact only if a medal was earned.
			mSummaryAnimProgress -= 12 * elapsed;
			if (mSummaryAnimProgress <= 1) {
				mSummaryAnimProgress = 1;
				if (mMedal != LevelDescription.MEDAL_NONE) {
					playSound(SOUND_BAM, false);
				}
				mSummaryAnimStage = SUMMARY_ANIM_STAGE_DONE;
			}
		}
		else if (mSummaryAnimStage == SUMMARY_ANIM_STAGE_COWPIE) {
			// The cow grows from 0.7 at 0.3 per second up to 0.7 plus 0.03 per pie, the size
			// drawPlayer used; with 10 pies it stops at 1.0 after one second.
			mSummaryAnimProgress += 0.3f * elapsed;
			if (mSummaryAnimProgress > 0.7f + player1.getPowerUps().size() * 0.03f) {
				mSummaryAnimProgress = 0.7f + player1.getPowerUps().size() * 0.03f;
				mSummaryAnimStage = SUMMARY_ANIM_STAGE_DONE;
			}
		}
	}

	/**
	 * Tests only bonuses from 100 below to 400 above the view's base height, against the player's
	 * collision box in screen coordinates.
	 */
	private void checkItems(float currentHeight) {
		for (int i = 0; i < mBonuses.size(); i++) {
			if (mBonuses.get(i).getY() > currentHeight + 400
					|| mBonuses.get(i).getY() < currentHeight - 100) {
				continue;
			}

			Bonus bonus = mBonuses.get(i);

			if (bonus.checkForCollision(currentHeight, player1.getX()
					- player1.getCharacterHalfImageWidthForCollisionDetectionPurposes(),
					player1.getY()
							- player1.getCharacterHalfImageHeightForCollisionDetectionPurposes(),
					player1.getX()
							+ player1.getCharacterHalfImageWidthForCollisionDetectionPurposes(),
					player1.getY()
							+ player1.getCharacterHalfImageHeightForCollisionDetectionPurposes())) {

				switch (mBonuses.get(i).getType()) {
				case Bonus.TYPE_POWER_UP:
					player1.getPowerUps().add(
							new PowerUp(mBonuses.get(i).getSubType()));
					// In type 4 the pickup sound plays at a random lower pitch.
					if (mType == 4){
						playSound(SOUND_PICKUP, true);
					}
					else {
						playSound(SOUND_PICKUP, false);
					}
					break;
				// A bomb ends the run at once.
				case Bonus.TYPE_BOMB:
					kill();

					break;
				case Bonus.TYPE_FRIEND:
					addFriend(mBonuses.get(i), currentHeight);
					break;
				case Bonus.TYPE_ROCKET:
					doRocket(mBonuses.get(i), currentHeight);
					break;
				}

			}
		}
	}

	/**
	 * Snaps the player to the rocket and enters the climb mode; the small positive speed makes the
	 * climb start rising rather than falling.
	 */
	private void doRocket(Bonus bonus, float currentHeight) {
		playSound(SOUND_ROCKET, false);
		setState(3);
		mRocket = bonus;
		player1.setDY(0.1f);
		player1.setX(mRocket.getX());
		// Bonus y is a world height, so subtracting currentHeight gives the screen y.
		player1.setY(mRocket.getY() - currentHeight);

		try {
			new Achievement("661382").unlock(new Achievement.UnlockCB() {
				
				@Override
				public void onSuccess(boolean success) {
				}
				
				@Override
				public void onFailure(String exceptionMessage) {
				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * The follower joins after (friends + 1) * 10 + 1 frames: with none yet, after 11 frames, by
	 * which time the history holds the 10 entries drawFollowers reaches back for.
	 */
	private void addFriend(Bonus bonus, float currentHeight) {
		player1.setNewFriendDelayCounter((player1.getNoFriends() + 1) * 10 + 1);
		// Two cage halves fly apart from the bonus's screen position.
		mCageParticles[1]
				.reset(bonus.getX(), bonus.getY() - currentHeight, false, 0);
		mCageParticles[0]
				.reset(bonus.getX(), bonus.getY() - currentHeight, false, 0);
		// Pitch rises by 0.1 per follower already counted, so a rescue after the first has joined
		// plays at 1.1.
		playSound(SOUND_BONUS, 1 + (float) player1.getNoFriends() / 10);
	}

	/**
	 * Reuses the first dead smoke particle, 50 px below the player; if all five are alive no puff
	 * is added.
	 */
	private void addSmoke() {
		for (Particle smoke : mSmokeParticles) {
			if (!smoke.isAlive()) {
				smoke.reset(player1.getX(), player1.getY() - 50, 0.8f, true,
						0.8f);

				break;
			}
		}
	}

	/**
	 * Spawns the two falling halves at the platform's screen position.
	 */
	private void removePlatform(Platform p, float currentHeight) {
		mPlatformParticles[1].reset(p.getX(), p.getY() - currentHeight, false,
				0);
		mPlatformParticles[0].reset(p.getX(), p.getY() - currentHeight, false,
				0);
	}

	/**
	 * Ends the run as a loss: summary mode, followers lost, no medal, a 50 ms vibration, and the
	 * summary panel reset to slide in again.
	 */
	private void kill() {
		setState(7);
		mWin = false;
		player1.setNoFriends(0);
		mMedal = LevelDescription.MEDAL_NONE;
		if (mVibrator != null) {
			mVibrator.vibrate(50);
		}

		mCountdown = 2;
		mSummarySliderX = 400;
		mSummaryAnimStage = 0;
	}

	/**
	 * Ends the run as a win and picks the medal. Type 0 compares play time with the level's
	 * limits; every other type gets gold.
	 */
	private void win() {
		setState(7);
		mWin = true;
		playSound(SOUND_FANFARE, false);
		if (mType == 0) {
			// With a gold time of 30 and a silver time of 45, a run of 28 s earns gold, 40 s
			// silver and 50 s bronze.
			if (mTimer < mLevel.getGoldTime()) {
				mMedal = LevelDescription.MEDAL_GOLD;
				// Gold with all three animals saved unlocks an extra achievement.
				if (player1.getNoOfTotalFriends() == 3) {
					try {
						new Achievement("661402").unlock(new Achievement.UnlockCB() {
							
							@Override
							public void onSuccess(boolean success) {
							}
							
							@Override
							public void onFailure(String exceptionMessage) {
							}
						});
					} catch (Exception e) {
					}
				}
			} else if (mTimer < mLevel.getSilverTime()) {
				mMedal = LevelDescription.MEDAL_SILVER;
			} else {
				mMedal = LevelDescription.MEDAL_BRONZE;
			}
		} else {
			mMedal = LevelDescription.MEDAL_GOLD;
			if( mType == 3){
				try {
					new Achievement("661392").unlock(new Achievement.UnlockCB() {
							
							@Override
							public void onSuccess(boolean success) {
							}
							
							@Override
							public void onFailure(String exceptionMessage) {
							}
						});
				} catch (Exception e) {
				}
			}
			else if( mType == 4){
				// 37 pies rate 100%, so at least 32 are needed here: 100 / 37 * 32 is 86.5, while
				// 31 gives 83.8.
				if( (int) (100f / 37 * player1.getPowerUps().size()) >= 85 ) {
					try {
						new Achievement("661442").unlock(new Achievement.UnlockCB() {
							
							@Override
							public void onSuccess(boolean success) {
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

		// Certain character and accessory type numbers unlock further achievements on a win; all
		// sit in one try, so a failure skips the rest.
		try {

			if( player1.getCharacter() == 27){
				if( player1.getAccessory() != null ) {
					int acc = player1.getAccessory().getType();
					if( acc == 25 || acc == 20 || acc == 6 ){
						new Achievement("662622").unlock(new Achievement.UnlockCB() {
							
							@Override
							public void onSuccess(boolean success) {
							}
							
							@Override
							public void onFailure(String exceptionMessage) {
							}
						});						
					}
				}
			}
			else if( player1.getCharacter() == 4 || player1.getCharacter() == 6 || player1.getCharacter() == 36 ){
				if( player1.getAccessory() != null && player1.getAccessory().getType() == 35 ){
					new Achievement("662632").unlock(new Achievement.UnlockCB() {
						
						@Override
						public void onSuccess(boolean success) {
						}
						
						@Override
						public void onFailure(String exceptionMessage) {
						}
					});						
				}
				
			}
			
			if (mLevel.getWeather() == Level.UNDERWATER){
				if( player1.getAccessory() != null && player1.getAccessory().getType() == 17 ){
					new Achievement("662612").unlock(new Achievement.UnlockCB() {
						
						@Override
						public void onSuccess(boolean success) {
						}
						
						@Override
						public void onFailure(String exceptionMessage) {
						}
					});	
				}
			}
			if( player1.getAccessory() != null && player1.getAccessory().getType() == 5 ){
				new Achievement("662642").unlock(new Achievement.UnlockCB() {
					
					@Override
					public void onSuccess(boolean success) {
					}
					
					@Override
					public void onFailure(String exceptionMessage) {
					}
				});						
			}

		}
		catch( Exception e ){}
		
		

		// Puts the summary panel back off screen at stage SLIDE.
		mSummarySliderX = 400;
		mSummaryAnimStage = 0;
	}

	/**
	 * Tests the player against each platform near the view. Screen y is world y minus
	 * currentHeight, and oldY is the player's screen y before this frame's move. The loop stops
	 * after the first landing that bounces.
	 */
	private void checkPlatforms(float oldY, float previousHeight,
			float elapsed, float currentHeight) {
		for (int i = 0; i < mPlatforms.size(); i++) {
			// A local, as drawItems and onTouchEvent assign the field mPlatform on other threads.
			Platform p = mPlatforms.get(i);

			// The break relies on platforms being stored in rising y order, since everything after
			// the first one more than 700 above the view is skipped; those more than 100 below are
			// passed over.
			if (p.getY() > currentHeight + 700) {
				break;
			} else if (p.getY() < currentHeight - 100) {
				continue;
			}

			// Only platforms inside that window are updated, so distant ones stay still.
			p.update(elapsed);

			// Particles inside an 80 px wide, 70 px tall box above the fan are blown upward.
			if (p.getType() == Platform.FAN) {
				fanParticles(p.getX() - 40, p.getX() + 40, p.getY()
						- (currentHeight), p.getY() - (currentHeight) + 70,
						elapsed);

				// A FAN pushes the player up at FAN_SPEED per second while inside a box from the
				// platform up to 120 above it and as wide as the platform. A player using a chute
				// is not pushed.
				if (player1.getY() <= p.getY() - currentHeight + 120
						&& player1.getY() >= p.getY() - currentHeight
						&& player1.getX()
								- player1
										.getCharacterHalfImageWidthForCollisionDetectionPurposes() <= p
									.getX() + p.getWidth()
						&& player1.getX()
								+ player1
										.getCharacterHalfImageWidthForCollisionDetectionPurposes() >= p
									.getX() - p.getWidth()
						&& p.isActive()
						&& !player1.isUsingChute()) {

					player1.setDY(player1.getDY() + (FAN_SPEED * (elapsed)));
				}
			} else if (p.getType() == Platform.INVERSE_SPIKES
					&& player1.getY()
							+ player1
									.getCharacterHalfImageHeightForCollisionDetectionPurposes() >= p
						.getY()
						- (10 + currentHeight)
					&& oldY < p.getY() - (10 + previousHeight)
					&& player1.getDY() > 0
					&& player1.getX()
							- player1
									.getCharacterHalfImageWidthForCollisionDetectionPurposes() <= p.getX()
						+ p.getWidth()
					&& player1.getX()
							+ player1
									.getCharacterHalfImageWidthForCollisionDetectionPurposes() >= p.getX()
						- p.getWidth() && p.isActive()) {
				// Dead
				playSound(SOUND_SPLAT, false);
				kill();
			} else if (p.getType() != Platform.FAN
					&& player1.getY() <= p.getY() - currentHeight
					&& oldY >= p.getY() - currentHeight
					&& player1.getX()
							- player1
									.getCharacterHalfImageWidthForCollisionDetectionPurposes() <= p.getX()
						+ p.getWidth()
					&& player1.getX()
							+ player1
									.getCharacterHalfImageWidthForCollisionDetectionPurposes() >= p.getX()
						- p.getWidth() && p.isActive()) {
				// On platform

				player1.setY(p.getY() - currentHeight);

				// A landing faster than DEATH_SPEED kills on any platform type.
				if (player1.getDY() < DEATH_SPEED) {
					// Dead
					playSound(SOUND_SPLAT, false);
					kill();
					
					try {
						new Achievement("661412").unlock(new Achievement.UnlockCB() {
							
							@Override
							public void onSuccess(boolean success) {
							}
							
							@Override
							public void onFailure(String exceptionMessage) {
							}
						});
					} catch (Exception e) {
					}

				} else {

					// Trampolines bounce at 1.3 times the bounce speed and count bounces; more
					// than 7 without an ordinary platform in between unlocks an achievement.
					if (p.getType() == Platform.TRAMPOLINE) {
						player1.setDY(player1.getBounceSpeed()
								* TRAMPOLINE_MODIFIER);
						playSound(SOUND_BOING, false);
						
						mTrampCount ++;
						if( mTrampCount > 7 ){
							try {
								new Achievement("661532").unlock(new Achievement.UnlockCB() {
									
									@Override
									public void onSuccess(boolean success) {
									}
									
									@Override
									public void onFailure(String exceptionMessage) {
									}
								});
							} catch (Exception e) {
							}	
						}						
					} else if (p.getType() == Platform.SPIKES) {
						// Landing on upward spikes kills even at a safe speed.
						playSound(SOUND_SPLAT, false);
						kill();
					}
					else if (p.getType() == Platform.GOAL) {
						// The goal ends the level as a win.
						win();
					}
					else {

						// Ordinary platforms bounce at the current bounce speed and break the
						// trampoline chain.
						mTrampCount = 0;
						player1.setDY(player1.getBounceSpeed());
						if (player1.getBounceSpeed() == HIGHJUMP_BOUNCESPEED) {
							playSound(SOUND_HIJUMP, false);
						}
						player1.setY(p.getY() - currentHeight);
					}

					// A platform that crumbles by itself wins over the crumble power-up. The top
					// platform (GOAL) never crumbles from the power-up.
					if (p.bounce()) {
						// Spawns the falling halves and plays the crumble sound at a random pitch.
						removePlatform(p, currentHeight);
						playSound(SOUND_CRUMBLE, true);
					} else if (isCrumble && p.getType() != Platform.GOAL) {
						p.setCrumbleOverride(true);
						playSound(SOUND_CRUMBLE, true);
						removePlatform(p, currentHeight);
					}

					// Any bouncing landing closes the parachute.
					player1.setUsingChute(false);
					// Stops after the first bouncing landing, so two overlapping platforms never
					// both respond.
					break;
				}
			}
		}
	}

	/**
	 * Gives particles inside the box a temporary vertical speed of minus twice their own,
	 * reversing and doubling their drift. Does nothing on levels without weather particles.
	 */
	private void fanParticles(float startX, float endX, float startY,
			float endY, double elapsed) {
		if (mParticles == null) {
			return;
		}

		for (Particle p : mParticles) {
			if (p.getY() <= endY && p.getY() >= startY && p.getX() <= endX
					&& p.getX() >= startX) {
				p.setTemporaryDy(p.getdY() * -2);

			}
		}
	}

	/**
	 * Revives the first dead particle; if all are alive the request is dropped.
	 */
	private void activateParticle(float x, float y, double lifetime) {
		for (Particle p : mParticles) {
			if (!p.isAlive()) {
				p.reset(x, y, lifetime, true, 1);
				break;
			}
		}
	}

	/**
	 * Moves every particle group by the frame time. Cage and platform pieces die once below screen
	 * y -40.
	 */
	private void updateParticlePhysics(float timeStepSeconds) {
		if (mParticles != null) {
			for (Particle p : mParticles) {
				p.update(timeStepSeconds);

				if (mLevel.getWeather() != Level.UNDERWATER) {

					// Weather particles wrap vertically and horizontally using a 40 px border
					// outside the screen. Bubbles (UNDERWATER) do not wrap, so they die off.
					if (p.getY() < -PARTICLE_SCREEN_BORDER_BUFFER) {
						p.setY(p.getY()
								+ (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER * 2));
					}
					// Left
					if (p.getX() < -PARTICLE_SCREEN_BORDER_BUFFER
							&& p.getdX() < 0) {
						p.setX(p.getX()
								+ (mCanvasWidth + PARTICLE_SCREEN_BORDER_BUFFER * 2));
					}
					// Right
					else if (p.getX() > mCanvasWidth
							+ PARTICLE_SCREEN_BORDER_BUFFER && p.getdX() > 0) {
						p.setX(p.getX()
								- (mCanvasWidth + PARTICLE_SCREEN_BORDER_BUFFER * 2));
					}
				}
			}
		}

		// Confetti moves on a winning summary and while type 2 holds first place.
		if (mMode == 7 && mWin || ((mType == 2 && mCurrentPosition == 0))) {
			for (Particle p : mConfettiParticles) {
				p.update(timeStepSeconds);
			}
		}

		if (mCageParticles != null) {
			for (Particle p : mCageParticles) {
				p.update(timeStepSeconds);
				if (p.getY() < -40) {
					p.setAlive(false);
				}
			}
		}

		if (mSmokeParticles != null) {
			for (Particle p : mSmokeParticles) {
				if (p != null) {
					p.update(timeStepSeconds);
				}
			}
		}

		if (mPlatformParticles != null) {
			for (Particle p : mPlatformParticles) {
				p.update(timeStepSeconds);
				if (p.getY() < -40) {
					p.setAlive(false);
				}
			}
		}
	}

	/**
	 * Moves particles when the view scrolls. Weather particles move by yChange times their
	 * progression, so each scrolls at its own depth; the other groups move by the full amount, and
	 * underwater bubbles do not wrap.
	 */
	private void shiftAllParticles(float yChange) {

		if (mParticles != null) {
			for (Particle p : mParticles) {
				p.setY(p.getY() + p.getProgression() * yChange);

				if (mLevel.getWeather() != Level.UNDERWATER) {

					if (p.getY() < -PARTICLE_SCREEN_BORDER_BUFFER) {
						p.setY(p.getY()
								+ (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER * 2));
					}
				}
			}
		}

		if (mSmokeParticles != null) {
			for (Particle p : mSmokeParticles) {
				if (p.isAlive()) {
					p.setY(p.getY() + yChange);
				}
			}
		}

		// Confetti follows the scroll only while it is shown during play, in type 2 first place.
		if (mType == 2 && mCurrentPosition == 0) {
			for (Particle p : mConfettiParticles) {
				if (p.isAlive()) {
					p.setY(p.getY() + yChange);
				}
			}
		}

		if (mCageParticles != null) {
			for (Particle p : mCageParticles) {
				if (p.isAlive()) {
					p.setY(p.getY() + yChange);
					if (p.getY() < -40) {
						p.setAlive(false);
					}
				}
			}
		}

		if (mPlatformParticles != null) {
			for (Particle p : mPlatformParticles) {
				if (p.isAlive()) {
					p.setY(p.getY() + yChange);
					if (p.getY() < -40) {
						p.setAlive(false);
					}
				}
			}
		}
	}

	/**
	 * Creates every sprite the session draws, so it needs a live GL context and the level already
	 * loaded. It also builds the weather layer, the particle arrays and the summary logo that the
	 * update and draw methods read.
	 */
	protected void setupSprites(GL10 gl) {

		super.setupSprites(gl);
		textRenderer.setupImages(gl);
		hiresTextRenderer.setupImages(gl);

		float canvasWidth = mCanvasWidth;

		// The 8-bit theme always uses the cow8 image with the cow's width, whatever character is
		// chosen.
		if (mLevel.getTheme() == Level.THEME_8BIT) {
			player1.setImage(
					createSprite(gl, getContext(), R.drawable.cow8,
							au.com.norlenex.abduction2.types.Character.getWidthForChar(au.com.norlenex.abduction2.types.Character.CHAR_COW),
							34),
					createSprite(gl, getContext(), R.drawable.cow8,
							au.com.norlenex.abduction2.types.Character.getWidthForChar(au.com.norlenex.abduction2.types.Character.CHAR_COW),
							34));
		} else if (mType == 4) {
			player1.setImage(createSprite(gl, getContext(), R.drawable.bigcow, 60, 44), createSprite(gl, getContext(), R.drawable.bigcow, 60 , 44));
		} else {
			player1.setImage(
					createSprite(gl, getContext(),
							au.com.norlenex.abduction2.types.Character.getRegularImageResource(player1
									.getCharacter()), au.com.norlenex.abduction2.types.Character
									.getWidthForChar(player1.getCharacter()),
							34),
					createSprite(gl, getContext(),
							au.com.norlenex.abduction2.types.Character.getJumpImageResource(player1
									.getCharacter()), au.com.norlenex.abduction2.types.Character
									.getWidthForChar(player1.getCharacter()),
							34));
		}

		// Large banners shown briefly when a power-up is collected; the logo sprites are the small
		// HUD icons.
		mBonusHighjump = createSprite(gl, getContext(),
				R.drawable.bonus_highjump, 209, 40);
		mBonusSlowmo = createSprite(gl, getContext(), R.drawable.bonus_slowmo,
				180, 40);
		mBonusCrumble = createSprite(gl, getContext(), R.drawable.bonus_crumble,
				165, 40);
		mBonusChute = createSprite(gl, getContext(), R.drawable.bonus_chute,
				227, 40);
		mBonusHighjumpLogo = createSprite(gl, getContext(),
				R.drawable.bonus_logo_hj, 32, 32);
		mBonusSlowmoLogo = createSprite(gl, getContext(),
				R.drawable.bonus_logo_sm, 32, 32);
		mBonusCrumbleLogo = createSprite(gl, getContext(),
				R.drawable.bonus_logo_cr, 32, 32);

		mChute = createSprite(gl, getContext(), R.drawable.chute, 32, 32);
		mHalfCage = createSprite(gl, getContext(), R.drawable.half_cage, 64, 64);
		mSmoke = createSprite(gl, getContext(), R.drawable.rocketsmoke, 128, 128);

		// Sandstorm and fog set their weather layer here, and rain and storm get none. For any
		// other weather an underwater layer may be set first, then the 8-bit theme replaces the
		// weather with its own clouds, and the space theme does so except in type 4.
		if (mLevel.getWeather() == Level.SANDSTORM) {
			mWeather = new Weather(createSprite(gl, getContext(),
					R.drawable.clouds, 512, 512), 50, 2, 0.05f, 0.05f, 0.8f,
					0.5f, 0.1f);
		} else if (mLevel.getWeather() == Level.FOG) {
			mWeather = new Weather(createSprite(gl, getContext(),
					R.drawable.clouds, 512, 512), 3, 3, 0.02f, 0.05f, 1, 1, 1);
		} else if (mLevel.getWeather() != Level.STORM
				&& mLevel.getWeather() != Level.RAIN) {
			if (mLevel.getWeather() == Level.UNDERWATER) {
				mWeather = new Weather(createSprite(gl, getContext(),
						R.drawable.water, 512, 512), 30, 10, 0.1f, 0, 1, 1, 1);
			}

			if (mLevel.getTheme() == Level.THEME_8BIT) {
				mWaterBg = createSprite(gl, getContext(), R.drawable.waterbg8, 512,
						512);
				mSecondBg = createSprite(gl, getContext(), R.drawable.space8, 512,
						512);

				mWeather = new Weather(createSprite(gl, getContext(),
						R.drawable.clouds8, 512, 512), 3, 3, 0.02f, 0.05f,
						1, 1, 1);

				mInsertCoin = createSprite(gl, getContext(), R.drawable.insertcoin,
						128, 128);

				mSmoke = createSprite(gl, getContext(), R.drawable.rocketsmoke8,
						128, 128);

			} else if (mLevel.getTheme() == Level.THEME_SPACE) {
				mWaterBg = createSprite(gl, getContext(), R.drawable.waterbg, 512,
						512);
				mSecondBg = createSprite(gl, getContext(), R.drawable.space, 512,
						512);
				if (mType != 4 ){
					mWeather = new Weather(createSprite(gl, getContext(),
						R.drawable.clouds, 512, 512), 3, 3, 0.02f, 0.05f, 1, 1, 1);
				}
			} else {

				mWaterBg = createSprite(gl, getContext(), R.drawable.waterbg, 512,
						512);
			}
		}

		if (player1.getAccessory() != null) {
			if (player1.getAccessory().getImageResource() != 0) {
				player1.getAccessory().setImage(
						createSprite(gl, getContext(), player1.getAccessory()
								.getImageResource(), 64, 64));
			}
		}

		createLayers(gl);

		// Sixty confetti pieces, each with a second image to alternate with and a random colour.
		mConfettiParticles = new Particle[60];
		GLSprite particleSprite = createSprite(gl, getContext(),
				R.drawable.confetti1, 16, 16);
		GLSprite particleSprite2 = createSprite(gl, getContext(),
				R.drawable.confetti2, 16, 16);
		for (int i = 0; i < mConfettiParticles.length; i++) {

			float scale = 0.5f + (float) (Math.random() * 0.3);
			mConfettiParticles[i] = new Particle(particleSprite, scale,
					(float) (Math.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
					(float) (mCanvasHeight + Math
							.random() * PARTICLE_SCREEN_BORDER_BUFFER), 0, -60
							- (float) (Math.random() * 60), scale, (float) (Math
							.random() * 120), scale >= 0.75);
			mConfettiParticles[i].addAlternateSprite(particleSprite2, 1500);

			// Five outcomes but four cases, so about one piece in five keeps the sprite's own
			// colour.
			switch ((int) (Math.random() * 5)) {
			case 0:
				mConfettiParticles[i].setColour(1, 0, 0);
				break;
			case 1:
				mConfettiParticles[i].setColour(0, 1, 0);
				break;
			case 2:
				mConfettiParticles[i].setColour(0, 0, 1);
				break;
			case 3:
				mConfettiParticles[i].setColour(1, 1, 0.7f);
				break;
			}
		}

		// Each listed weather gets its own particle array; other weathers leave mParticles null,
		// which the update, shift, fan and draw steps check for.
		switch (mLevel.getWeather()) {
		case Level.STORM:
		case Level.RAIN:
			// Raindrops start dead and are revived one at a time by the rain timer in
			// drawForeground, cycling through five images.
			mParticles = new Particle[30];
			GLSprite particleSprites[] = new GLSprite[5];
			particleSprites[0] = createSprite(gl, getContext(),
					R.drawable.raindrop1, 32, 32);
			particleSprites[1] = createSprite(gl, getContext(),
					R.drawable.raindrop2, 32, 32);
			particleSprites[2] = createSprite(gl, getContext(),
					R.drawable.raindrop3, 32, 32);
			particleSprites[3] = createSprite(gl, getContext(),
					R.drawable.raindrop4, 32, 32);
			particleSprites[4] = createSprite(gl, getContext(),
					R.drawable.raindrop5, 32, 32);

			for (int i = 0; i < mParticles.length; i++) {
				mParticles[i] = new Particle(particleSprites[i % 5], 0,
						(float) (Math.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER)),
						0, 0, 1, 0, true);
				mParticles[i].setAlive(false);
				mParticles[i].setFade(true);
			}
			break;
		case Level.SNOW:
			mParticles = new Particle[40];
			particleSprite = createSprite(gl, getContext(),
					R.drawable.snowflake, 32, 32);

			for (int i = 0; i < mParticles.length; i++) {
				float scale = 0.5f + (float) (Math.random() * 0.5);

				mParticles[i] = new Particle(particleSprite, scale * 1.5f,
						(float) (Math.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * (mCanvasHeight + 40)),
						(float) (Math.random() * 10) + (20 * scale),
						-70 * (1.5f * scale) - (float) (Math.random() * 20),
						scale - 0.2f, (float) (Math.random() * 30),
						scale >= 0.75);
			}
			break;
		case Level.LEAVES:
			mParticles = new Particle[15];
			particleSprite = createSprite(gl, getContext(), R.drawable.leafn,
					32, 32);
			particleSprite2 = createSprite(gl, getContext(), R.drawable.leafn2,
					32, 32);
			GLSprite particleSprite3 = createSprite(gl, getContext(),
					R.drawable.leafn3, 32, 32);
			GLSprite particleSprite4 = createSprite(gl, getContext(),
					R.drawable.leafn4, 32, 32);

			for (int i = 0; i < mParticles.length; i++) {
				float scale = 0.7f + (float) (Math.random() * 0.5);

				mParticles[i] = new Particle(particleSprite, scale,
						(float) (Math.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER)),
						(20 * scale) + ((float) (Math.random() * 10)),
						-70 * (scale) - (float) (Math.random() * 20), scale,
						(float) (Math.random() * 90), scale >= 0.9);
				mParticles[i].addAlternateSprite(particleSprite2, 1200);
				mParticles[i].addAlternateSprite(particleSprite3, 1200);
				mParticles[i].addAlternateSprite(particleSprite4, 1200);
			}
			break;
		case Level.BLOSSOM:

			mParticles = new Particle[30];
			particleSprite = createSprite(gl, getContext(),
					R.drawable.cherryblossom, 32, 32);

			for (int i = 0; i < mParticles.length; i++) {
				float scale = 0.7f + (float) (Math.random() * 0.5);

				mParticles[i] = new Particle(particleSprite, scale * 1.5f,
						(float) (Math.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * 10) + (20 * scale),
						-70 * (1.5f * scale) - (float) (Math.random() * 20),
						scale, (float) (Math.random() * 90), scale >= 0.9);
			}
			break;

		case Level.UNDERWATER:
			// Bubbles start dead and are revived by the underwater timer and by bonus updates.
			mParticles = new Particle[30];
			particleSprite = createSprite(gl, getContext(), R.drawable.bubble,
					32, 32);

			for (int i = 0; i < mParticles.length; i++) {
				float scale = 0.2f + (float) (Math.random() * 0.3);

				mParticles[i] = new Particle(particleSprite, 1, (float) (Math
						.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER)),
						0, (float) (Math.random() * 20) + (50 * scale), scale,
						0, scale >= 0.8);
				mParticles[i].setAlive(false);
			}
			break;

		case Level.VOLCANO:
			mParticles = new Particle[30];
			particleSprite = createSprite(gl, getContext(), R.drawable.ash, 32,
					32);

			for (int i = 0; i < mParticles.length; i++) {

				float scale = 0.7f + (float) (Math.random());

				mParticles[i] = new Particle(particleSprite, scale,
						(float) (Math.random() * (canvasWidth + PARTICLE_SCREEN_BORDER_BUFFER)),
						(float) (Math.random() * (mCanvasHeight + PARTICLE_SCREEN_BORDER_BUFFER)),
						(20 * scale) + ((float) (Math.random() * 10)),
						-70 * (scale) - (float) (Math.random() * 20), scale - 0.2f,
						0, scale >= 0.9, 0.4f);
			}
			break;

		}

		// Storm adds the lightning image to the rain layer and splashes; the sketchy weather
		// reuses the rain layer for its overlay.
		if (mLevel.getWeather() == Level.STORM) {
			mLightning = createSprite(gl, getContext(), R.drawable.lightning,
					512, 512);
			mRain = createSprite(gl, getContext(), R.drawable.rainlayer, 512,
					512);
			mRainSplash = createSprite(gl, getContext(), R.drawable.rainsplash,
					16, 16);
		} else if (mLevel.getWeather() == Level.RAIN) {
			mRain = createSprite(gl, getContext(), R.drawable.rainlayer, 512,
					512);
			mRainSplash = createSprite(gl, getContext(), R.drawable.rainsplash,
					16, 16);
		}
		else if( mLevel.getWeather() == Level.SKETCHY ){
			mRain = createSprite(gl, getContext(), R.drawable.rainlayer, 512,
					512);
			mSketchCanvas = createSprite(gl, getContext(), R.drawable.sketchlayer,
					512, 512);
		}

		mUfo = createSprite(gl, getContext(), R.drawable.ufo, 256, 256);
		mUfoBeam = createSprite(gl, getContext(), R.drawable.ufo_beam, 256, 256);

		mGold = createSprite(gl, getContext(), R.drawable.medalg_s, 64, 64);
		mSilver = createSprite(gl, getContext(), R.drawable.medals_s, 64, 64);
		mBronze = createSprite(gl, getContext(), R.drawable.medalb_s, 64, 64);
		mShine = createSprite(gl, getContext(), R.drawable.shine, 64, 64);

		mDescBubble = createSprite(gl, getContext(), R.drawable.descbubble,
				300, 370);

		mRetryButton = createSprite(gl, getContext(), R.drawable.retryoff, 160,
				54);
		mRetryButtonOn = createSprite(gl, getContext(), R.drawable.retry, 160,
				54);
		mContinueButton = createSprite(gl, getContext(), R.drawable.continueoff,
				160, 54);
		mContinueButtonOn = createSprite(gl, getContext(),
				R.drawable.continue_off, 160, 54);

		// Themes without a case leave mSummaryLogo null, and drawSummary then skips it.
		switch (mLevel.getTheme()) {
		case Level.THEME_CHINA:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.china,
					190, 45);
			break;
		case Level.THEME_NEPAL:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.nepal,
					190, 45);
			break;
		case Level.THEME_AUSTRALIA:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.australia,
					190, 45);
			break;
		case Level.THEME_EGYPT:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.egypt,
					190, 45);
			break;
		case Level.THEME_USA:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.usa, 190,
					45);
			break;
		case Level.THEME_INDIA:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.india, 190,
					45);
			break;
		case Level.THEME_SCOTLAND:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.scotland,
					190, 45);
			break;
		case Level.THEME_PERU:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.peru, 190,
					45);
			break;
		case Level.THEME_NETHERLANDS:
			mSummaryLogo = createSprite(gl, getContext(),
					R.drawable.netherlands, 190, 45);
			break;
		case Level.THEME_FIJI:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.pacific,
					190, 45);
			break;
		case Level.THEME_ARCTIC:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.greenland,
					190, 45);
			break;
		case Level.THEME_UNDERWATER:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.oceanfloor,
					190, 45);
			break;
		case Level.THEME_VOLCANO:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.indonesia,
					190, 45);
			break;
		case Level.THEME_JAPAN:
			mSummaryLogo = createSprite(gl, getContext(), R.drawable.japan,
					190, 45);
			break;
		}

		// Hands the continue button images to the tooltip renderer before it sets up its own
		// sprites.
		tooltipRenderer.setContinueButton(mContinueButtonOn, mContinueButton);
		tooltipRenderer.setupSprites(gl, getContext());
	}

	/**
	 * Builds a new platform list from the level on each call, as restart does. Types 2 and 3 use
	 * the alternate images above height 9000, where the backdrop also switches.
	 */
	protected void createPlatforms() {
		mPlatforms = new Vector<Platform>();
		synchronized (mPlatforms) {

			Platform[] ps = mLevel.getPlatforms();
			for (Platform p : ps) {
				setImageBasedOnType(
						p,
						(mType >= 2 && mType < 4)
								&& p.getY() > 9000 ? altplatformImages
								: platformImages);
				mPlatforms.add(p);
			}
		}
	}

	/**
	 * Builds a new bonus list and the fixed particle pools: two cage halves, one dropped rocket,
	 * two platform halves and five smoke puffs, all dead at first. It expects setupSprites to have
	 * made mHalfCage and mSmoke already.
	 */
	protected void createBonuses() {
		mBonuses = new Vector<Bonus>();
		synchronized (mBonuses) {
			Bonus[] boni = mLevel.getBonuses();
			if (boni != null) {
				for (Bonus b : boni) {
					setImageBasedOnType(b, platformImages);
					mBonuses.addElement(b);
				}
			}

			mCageParticles = new Particle[3];
			mCageParticles[0] = new Particle(mHalfCage, 1, 50, 50, 100, -300,
					0.8f, -180, true);
			mCageParticles[1] = new Particle(mHalfCage, 1, 50, 50, -90, -340,
					0.8f, 180, true);
			// Index 2 holds the spent rocket released when the rocket coast ends.
			mCageParticles[2] = new Particle(bonusImages[4], 1, 50, 50, 50,
					-200, 1, -60, false);

			mCageParticles[0].setAlive(false);
			mCageParticles[1].setAlive(false);
			mCageParticles[2].setAlive(false);

			mPlatformParticles = new Particle[2];
			mPlatformParticles[0] = new Particle(platformImages[6], 1, 50, 50,
					100, -300, 0.7f, -180, true);
			mPlatformParticles[1] = new Particle(platformImages[6], 1, 50, 50,
					-90, -340, 0.7f, 180, true);
			mPlatformParticles[0].setAlive(false);
			mPlatformParticles[1].setAlive(false);

			mSmokeParticles = new Particle[5];
			for (int i = 0; i < mSmokeParticles.length; i++) {
				mSmokeParticles[i] = (new Particle(mSmoke, 1, 50, 50, 0, 0,
						0.5f + (i * 0.1f), 0, false, 1));
				mSmokeParticles[i].setFade(true);
				mSmokeParticles[i].setAlive(false);
			}
		}
	}

	/**
	 * Stops the loops and releases the sound pool and music player.
	 */
	public void releaseResources() {
		stopSoundLoops();
	}

	/**
	 * Draws back to front: clear colour and backdrop, background layers, platforms and bonuses,
	 * followers, player, foreground and HUD; the summary and the sketch overlay come last so they
	 * cover the rest.
	 */
	protected void drawFrame(GL10 gl) {
		float currentHeight = mCurrentHeight;

		drawBackdrop(gl, currentHeight);
		drawBackground(gl, currentHeight);
		drawItems(gl, currentHeight);
		drawFollowers(gl, currentHeight);
		drawPlayer(gl);
		drawForeground(gl, currentHeight);
		drawUI(gl, currentHeight);

		if (mMode == 7 || mMode == 5) {
			drawSummary(gl);
		}
		
		if( mLevel.getWeather() == Level.SKETCHY ){
			drawOverlay(gl);
		}
	}

	/**
	 * Draws the summary panel shifted right by the slider offset, so it slides in from the right.
	 * Its content depends on type: the rank for type 2, a message for type 3, the pie rating for
	 * type 4, otherwise a win or loss line with cages and a medal.
	 */
	private void drawSummary(GL10 gl) {

		int type = mType;
		float canvasWidth = mCanvasWidth;
		float canvasHeight = mCanvasHeight;
		float summarySliderX = mSummarySliderX;
		float summaryAnimProgress = mSummaryAnimProgress;

		// Draw desc bubble
		drawSprite(gl, mDescBubble, 18 + summarySliderX, LEFT,
				canvasHeight + 11, TOP, 0, 1, 1, false, false,
				threeD, 6);

		if (mSummaryLogo != null) {
			drawSprite(gl, mSummaryLogo, 118 + summarySliderX, LEFT,
					(canvasHeight - 7), TOP, 0, 1, 1, false,
					false, threeD, 6);
		}

		// Draw text
		if (type == 2) {
			textRenderer.drawString(gl, canvasWidth / 2 - 5 + summarySliderX,
					canvasHeight - 90, "Congratulations!".toCharArray(), true,
					1, true, true);

			// The rank shown is one more than mCurrentPosition, which counts from 0.
			hiresTextRenderer.drawString(gl, canvasWidth / 2 - 20
					+ summarySliderX, canvasHeight - 185,
					("" + (1 + mCurrentPosition)).toCharArray(), true, 1, true);

			// The suffix is chosen from mCurrentPosition, one below the rank shown: position 0
			// gives 1st, 1 gives 2nd, 10 gives 11th and 20 gives 21st.
			String suffix;
			switch (mCurrentPosition % 10) {
			case 0:
				if (mCurrentPosition == 10) {
					suffix = "th";
				} else {
					suffix = "st";
				}
				break;

			case 1:
				if (mCurrentPosition == 11) {
					suffix = "th";
				} else {
					suffix = "nd";
				}
				break;

			case 2:
				if (mCurrentPosition == 12) {
					suffix = "th";
				} else {
					suffix = "rd";
				}
				break;
			default:
				suffix = "th";
			}

			textRenderer.drawString(gl, canvasWidth / 2 + 15 + summarySliderX,
					canvasHeight - 180, suffix.toCharArray(), true, 1,
					true, false);
		} else if (type == 3) {
			textRenderer.drawString(gl, canvasWidth / 2 - 5 + summarySliderX,
					canvasHeight - 90, "Congratulations!".toCharArray(), true,
					1, true, true);
			textRenderer.drawString(gl, canvasWidth / 2 - 5 + summarySliderX,
					canvasHeight - 180, "You made it to the top!!".toCharArray(),
					true, 1, true, true);
		} else if (type == 4) {
			textRenderer.drawString(gl, canvasWidth / 2 - 5
					+ summarySliderX, canvasHeight - 90, "Pie Rating"
					.toCharArray(), true, 1, true, true);
			// Scales the final rating of 100 / 37 per pie by how far the animation has run, so it
			// counts up with the growing cow: 20 pies end at 54%. With no pies the ratio is 0/0,
			// and the int cast of that NaN gives 0.
			int percent = (int) (100f / 37 * player1.getPowerUps().size()
					* ((summaryAnimProgress - 0.7f) / (player1
							.getPowerUps().size() * 0.03f)));

			// Values of 99 or more are shown as 100.
			if (percent >= 99) {
				percent = 100;
			}

			textRenderer.drawString(gl, canvasWidth / 2 - 5
					+ summarySliderX, canvasHeight - 250, (percent + "%")
					.toCharArray(), true, 1, true, true);
			
		}
		else if (mWin) {
			textRenderer.drawString(gl, canvasWidth / 2 - 5 + summarySliderX,
					canvasHeight - 90, "Congratulations!".toCharArray(), true,
					1, true, true);
		} else {
			textRenderer.drawString(gl, canvasWidth / 2 - 5 + summarySliderX,
					canvasHeight - 90, "Unlucky!".toCharArray(), true, 1,
					true, true);
		}

		// Draw cages
		if (type == 0) {
			// Cage i shows in full once the animation is past it; while progress is between i and
			// i + 1 it grows from nothing over a faint copy; cages not earned stay faint.
			for (int i = 1; i < 4; i++) {
				if (player1.getNoOfTotalFriends() >= i
						&& !(mSummaryAnimStage < SUMMARY_ANIM_STAGE_CAGES)
						&& !(mSummaryAnimStage == SUMMARY_ANIM_STAGE_CAGES && summaryAnimProgress < i)) {
					if (mSummaryAnimStage == SUMMARY_ANIM_STAGE_CAGES
							&& summaryAnimProgress > i
							&& summaryAnimProgress < i + 1) {
						gl.glColor4f(1, 1, 1, 0.3f);
						drawSprite(gl, bonusImages[3],
								i * (canvasWidth / 4) + summarySliderX, MIDDLE,
								canvasHeight - 225, MIDDLE, 0, 0.8f, 0.8f, false,
								false, threeD, 6);
						gl.glColor4f(1, 1, 1, 1);
						drawSprite(gl, bonusImages[3],
								i * (canvasWidth / 4) + summarySliderX, MIDDLE,
								canvasHeight - 225, MIDDLE, 0,
								0.8f * (summaryAnimProgress - i),
								0.8f * (summaryAnimProgress - i), false, false,
								threeD, 2 + 4 * summaryAnimProgress);

					} else {
						drawSprite(gl, bonusImages[3], i
								* (canvasWidth / 4) + summarySliderX, MIDDLE,
								canvasHeight - 225, MIDDLE, 0, 0.8f, 0.8f, false,
								false, threeD, 6);
					}
				} else {
					gl.glColor4f(1, 1, 1, 0.3f);
					drawSprite(gl, bonusImages[3], i
							* (canvasWidth / 4) + summarySliderX, MIDDLE,
							canvasHeight - 225, MIDDLE, 0, 0.8f, 0.8f, false, false,
							threeD, 6);
					gl.glColor4f(1, 1, 1, 1);
				}
			}
		}

		if (type < 2) {

			// A faint grey bronze stands in until the medal stage, or when no medal was earned.
			// After that the earned medal is drawn at the animation scale, so it drops from 8
			// times size to 1.
			if (mSummaryAnimStage < SUMMARY_ANIM_STAGE_MEDAL
					|| mMedal == LevelDescription.MEDAL_NONE) {
				gl.glColor4f(0.5f, 0.5f, 0.5f, 0.3f);
				drawSprite(gl, mBronze, canvasWidth / 2 + summarySliderX, MIDDLE,
						canvasHeight - 160, MIDDLE, 0, 1, 1, false, false, threeD,
						6);
				gl.glColor4f(1, 1, 1, 1);
			} else {
				float shineRot = mShineRot;
				switch (mMedal) {
				case LevelDescription.MEDAL_BRONZE:
					drawSprite(gl, mBronze, canvasWidth / 2 + summarySliderX, MIDDLE,
							canvasHeight - 160, MIDDLE, 0, summaryAnimProgress,
							summaryAnimProgress, false, false, threeD,
							5 + summaryAnimProgress);
					// The shine shows while its rotation is between 30 and 90 degrees: 60 of every
					// 360, about 0.67 s in each 4 s turn.
					if (shineRot > 30 && shineRot < 90) {
						drawSprite(gl, mShine, canvasWidth / 2 + summarySliderX,
								MIDDLE, canvasHeight - 160, MIDDLE, shineRot,
								summaryAnimProgress, summaryAnimProgress,
								false, false, threeD, 5 + summaryAnimProgress);
					}
					break;
				case LevelDescription.MEDAL_SILVER:
					drawSprite(gl, mSilver, canvasWidth / 2 + summarySliderX, MIDDLE,
							canvasHeight - 160, MIDDLE, 0, summaryAnimProgress,
							summaryAnimProgress, false, false, threeD,
							5 + summaryAnimProgress);
					if (shineRot > 30 && shineRot < 90) {
						drawSprite(gl, mShine, canvasWidth / 2 + summarySliderX,
								MIDDLE, canvasHeight - 160, MIDDLE, shineRot,
								summaryAnimProgress, summaryAnimProgress,
								false, false, threeD, 5 + summaryAnimProgress);
					}
					break;
				case LevelDescription.MEDAL_GOLD:
					drawSprite(gl, mGold, canvasWidth / 2 + summarySliderX, MIDDLE,
							canvasHeight - 160, MIDDLE, 0, summaryAnimProgress,
							summaryAnimProgress, false, false, threeD,
							5 + summaryAnimProgress);
					if (shineRot > 30 && shineRot < 90) {
						drawSprite(gl, mShine, canvasWidth / 2 + summarySliderX,
								MIDDLE, canvasHeight - 160, MIDDLE, shineRot,
								summaryAnimProgress, summaryAnimProgress,
								false, false, threeD, 5 + summaryAnimProgress);
					}
					break;
				}
			}
		} else if (type == 4) {
			// A faint cow at 1.81 scale, which is 0.7 plus 37 pies at 0.03, outlines the full
			// size; the real cow is drawn at its grown size from the DONE or COWPIE stage on.
			gl.glColor4f(0.3f, 0.3f, 0.3f, 0.1f);
			drawSprite(gl, player1.getImage(), canvasWidth / 2 + summarySliderX, MIDDLE,
					canvasHeight - 175, MIDDLE, 0, 1.81f, 1.81f, false, false, threeD, 6);
			gl.glColor4f(1, 1, 1, 1);
			if (mSummaryAnimStage > SUMMARY_ANIM_STAGE_MEDAL ) {
				drawSprite(gl, player1.getImage(), canvasWidth / 2 + summarySliderX, MIDDLE,
						canvasHeight - 175, MIDDLE, 0, summaryAnimProgress,
						summaryAnimProgress, false, false, threeD, 5 + summaryAnimProgress);
			}
		}

		// Draw button
		if (type != 2
				&& type != 3
				&& mLevelString != null
				&& mMedal == LevelDescription.MEDAL_NONE) {
			// With no medal in types 0, 1 or 4 and a level string present, retry sits on the panel
			// and continue is fixed at the screen bottom; otherwise continue alone sits on the
			// panel. The "on" images show while a touch is down on the button.
			if (retryButtonOn) {
				drawSprite(gl, mRetryButtonOn, canvasWidth / 2 + summarySliderX,
						MIDDLE, canvasHeight - 300, MIDDLE, 0, 1, 1, false, false,
						threeD, 8);
			} else {
				drawSprite(gl, mRetryButton, canvasWidth / 2 + summarySliderX,
						MIDDLE, canvasHeight - 300, MIDDLE, 0, 1, 1, false, false,
						threeD, 8);
			}

			if (continueButtonOn) {
				drawSprite(gl, mContinueButtonOn, canvasWidth / 2, MIDDLE, 20, BOTTOM, 0,
						1, 1, false, false, threeD, 8);
			} else {
				drawSprite(gl, mContinueButton, canvasWidth / 2, MIDDLE, 20, BOTTOM, 0, 1,
						1, false, false, threeD, 8);
			}
		} else {
			if (continueButtonOn) {
				drawSprite(gl, mContinueButtonOn, canvasWidth / 2
						+ summarySliderX, MIDDLE, canvasHeight - 300, MIDDLE, 0, 1, 1,
						false, false, threeD, 8);
			} else {
				drawSprite(gl, mContinueButton, canvasWidth / 2 + summarySliderX,
						MIDDLE, canvasHeight - 300, MIDDLE, 0, 1, 1, false, false,
						threeD, 8);
			}
		}

	}

	/**
	 * Sets the clear colour from sub-theme and weather, clears, then draws the backdrop image.
	 */
	private void drawBackdrop(GL10 gl, float currentHeight) {
		if (mLevel.getSubTheme() == Level.NIGHT) {
			gl.glClearColor(0.3f, 0.3f, 1, 1);
		} else {
			if (mLevel.getWeather() == Level.STORM
					|| mLevel.getWeather() == Level.RAIN) {
				gl.glClearColor(0.5f, 0.5f, 0.8f, 1);
			} else if (mLevel.getWeather() == Level.UNDERWATER) {
				gl.glClearColor(0.7f, 0.7f, 1, 1);
			} else if (mLevel.getWeather() == Level.FOG) {
				gl.glClearColor(0.74f, 0.74f, 1, 1);
			} else {
				gl.glClearColor(0.27f, 0.39f, 1, 1);
			}
		}

		// One frame per strike is cleared to white, within the last 0.2 s before the storm timer
		// resets.
		if (mLevel.getWeather() == Level.STORM
				&& randomEventTimer < 0.2 && !mHaveFlashed) {
			gl.glClearColor(1, 1, 1, 1);
			mHaveFlashed = true;
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Draw BG
		if (mLevel.getWeather() == Level.STORM
				&& randomEventTimer < 0.2) {
			// The lightning fades with the timer: with 0.2 s left its alpha is 1, with 0.1 s it is
			// 0.5.
			gl.glColor4f(1, 1, 1, (float) (randomEventTimer * 5));
			drawSprite(gl, mLightning, mNextStormStrikeX, LEFT, 0, BOTTOM,
					0, 1, 1);
			gl.glColor4f(0, 0, 0, 1);
		} else if (mLevel.getTheme() == Level.THEME_SPACE) {
			// From height 9000 the backdrop changes to the second image, and the platform break
			// pieces switch to the alternate images to match.
			if (currentHeight < 9000) {
				drawSprite(gl, mWaterBg, 0, LEFT,
						mCanvasHeight, TOP, 0, 1, 1.2f);
			} else {
				mPlatformParticles[0].setImage(altplatformImages[6]);
				mPlatformParticles[1].setImage(altplatformImages[6]);
				drawSprite(gl, mSecondBg, 0, LEFT,
						mCanvasHeight, TOP, 0, 1, 1.2f);
			}
		} else if (mLevel.getTheme() == Level.THEME_8BIT) {
			if (currentHeight < 9000) {
				drawSprite(gl, mWaterBg, 0, LEFT,
						mCanvasHeight, TOP, 0, 1, 1.2f);
			} else {
				mPlatformParticles[0].setImage(altplatformImages[6]);
				mPlatformParticles[1].setImage(altplatformImages[6]);
				drawSprite(gl, mSecondBg, 0, LEFT,
						mCanvasHeight, TOP, 0, 1, 1.2f);
			}
		} else {
			if (mWaterBg != null) {
				// The water backdrop uses the slowly swinging ambient alpha.
				gl.glColor4f(1, 1, 1, mAmbientAlpha);
				drawSprite(gl, mWaterBg, 0, LEFT,
						mCanvasHeight, TOP, 0, 1, 1.2f);
				gl.glColor4f(1, 1, 1, 1);
			}
		}
	}

	/**
	 * Draws layers, features and particles not marked foreground; the foreground ones are drawn
	 * after the player in drawForeground.
	 */
	private void drawBackground(GL10 gl, float currentHeight) {

		for (SceneryLayer sceneryLayer : mSceneryLayers) {
			if (!sceneryLayer.isForeground()) {
				sceneryLayer.draw(this, gl, currentHeight, threeD);
			}
		}

		for (Feature feature : mFeatures) {
			if (!feature.isForeground()) {
				drawSprite(gl, feature.getImage(), feature.getX(), MIDDLE,
						feature.getY() - currentHeight, MIDDLE, 0,
						feature.getScale(), feature.getScale());
			}
		}

		if (mParticles != null) {
			for (Particle p : mParticles) {
				if (!p.isForeground()) {
					p.draw(this, gl, threeD);
				}
			}
		}

		// Confetti shows on the summary and while type 2 holds first place.
		if (mMode == 7 || (mType == 2 && mCurrentPosition == 0)) {
			for (Particle p : mConfettiParticles) {
				if (!p.isForeground()) {
					p.draw(this, gl, threeD);
				}
			}
		}
	}

	/**
	 * Draws platforms from 200 below the view to 70 above its top, then the bonuses.
	 */
	private void drawItems(GL10 gl, float currentHeight) {
		synchronized (mPlatforms) {
			for (int i = 0; i < mPlatforms.size(); i++) {
				mPlatform = mPlatforms.get(i);
				// The break assumes rising y order, as in checkPlatforms.
				if (mPlatform.getY() > currentHeight + mCanvasHeight + 70) {
					break;
				} else if (mPlatform.getY() < currentHeight - 200) {
					continue;
				}

				if (mPlatform.isActive()) {
					// A moveable platform draws three track pieces at fixed offsets from the track
					// middle, then the platform at its current height.
					if (mPlatform.getType() == Platform.MOVEABLE) {
						drawSprite(gl, mPlatform.getAlternateImage(), mPlatform.getX(), MIDDLE,
								mPlatform.getMiddleY() + 12
										- currentHeight, TOP, 0, 1, 1);
						drawSprite(gl, mPlatform.getAlternateImage(), mPlatform.getX(), MIDDLE,
								mPlatform.getMiddleY() + 76
										- currentHeight, TOP, 0, 1, 1);
						drawSprite(gl, mPlatform.getAlternateImage(), mPlatform.getX(), MIDDLE,
								mPlatform.getMiddleY() - 52
										- currentHeight, TOP, 0, 1, 1);
						drawSprite(gl, mPlatform.getImage(), mPlatform.getX(), MIDDLE,
								mPlatform.getY() - currentHeight - mPlatform.getHeight(),
								BOTTOM, 0, 1, 1);
					} else {

						// Rain and storm add a splash on each platform except fans.
						if ((mLevel.getWeather() == Level.RAIN || mLevel
								.getWeather() == Level.STORM)
								&& mPlatform.getType() != Platform.FAN) {
							drawSprite(gl, mRainSplash, mPlatform.getRainsplashX(), MIDDLE,
									mPlatform.getY() - currentHeight - mPlatform.getHeight()
											+ 20, BOTTOM, 0, 1, 1,
									false, false, threeD, 3);
						}

						drawSprite(
								gl,
								useAlternateImageTimer > ALTERNATE_IMAGE_TIMER ? mPlatform
										.getAlternateImage() : mPlatform.getImage(), mPlatform
										.getX(), MIDDLE, mPlatform.getY() - mCurrentHeight
										- mPlatform.getHeight(), BOTTOM, 0, 1,
								1, false, false, threeD, 3);

						// The UFO over the goal slides from x - 25 to x + 25 during the first
						// second of mUfoTimer and back during the second; the beam shows only on
						// the summary.
						if (mPlatform.getType() == Platform.GOAL) {
							if (mUfoTimer < 1) {
								if (mMode == 7) {
									drawSprite(
											gl,
											mUfoBeam,
											(int) (mPlatform.getX() - 25 + (50 * mUfoTimer)),
											MIDDLE, mPlatform.getY() - currentHeight - 10,
											BOTTOM, mUfoWobble, 1, 1,
											false, false, threeD, 5);
								}
								drawSprite(
										gl,
										mUfo,
										(int) (mPlatform.getX() - 25 + (50 * mUfoTimer)),
										MIDDLE, mPlatform.getY() - currentHeight - 10,
										BOTTOM, mUfoWobble, 1, 1,
										false, false, threeD, 5);
							} else {
								if (mMode == 7) {
									drawSprite(
											gl,
											mUfoBeam,
											(int) (mPlatform.getX() + 25 - (50 * (mUfoTimer - 1))),
											MIDDLE, mPlatform.getY() - currentHeight - 10,
											BOTTOM, mUfoWobble, 1, 1,
											false, false, threeD, 5);
								}
								drawSprite(
										gl,
										mUfo,
										(int) (mPlatform.getX() + 25 - (50 * (mUfoTimer - 1))),
										MIDDLE, mPlatform.getY() - currentHeight - 10,
										BOTTOM, mUfoWobble, 1, 1,
										false, false, threeD, 5);
							}
						}
					}
				}
			}
		}

		// Bonuses are drawn when within 100 below the view and 70 above its top.
		synchronized (mBonuses) {
			for (int i = 0; i < mBonuses.size(); i++) {
				if (mBonuses.get(i).getY() > currentHeight + mCanvasHeight + 70
						|| mBonuses.get(i).getY() < currentHeight - 100) {
					continue;
				}

				mBonuses.get(i).draw(this, gl, currentHeight);
			}
		}
	}

	/**
	 * In the rocket modes only the rocket is drawn. Otherwise the player is flipped when tilting
	 * left and rotated against the tilt, with a parachute and accessory where present.
	 */
	private void drawPlayer(GL10 gl) {
		if (mMode == 3) {
			// Below 450 px/s only the alternate rocket image shows; from 450 the two images
			// alternate at random each frame.
			if (player1.getDY() < 450 || Math.random() < 0.5) {
				drawSprite(gl, mRocket.getAlternateImage(), mRocket.getX(), MIDDLE,
						mRocket.getY(), MIDDLE, 0, 1, 1);
			} else {
				drawSprite(gl, mRocket.getImage(), mRocket.getX(), MIDDLE,
						mRocket.getY(), MIDDLE, 0, 1, 1);
			}
		} else if (mMode == 6) {
			drawSprite(gl, mRocket.getImage(), mRocket.getX(), MIDDLE,
					mRocket.getY(), MIDDLE, 0, 1, 1);
		} else {

			// Tilt times sensitivity gives the angle in degrees: tilt 2 at sensitivity 5 leans 10
			// degrees.
			float rotAmount = (player1.getDdX() * mSensitivity);

			if (player1.getDdX() < 0) {
				// In type 4 the cow scales 0.7 plus 0.03 per pie, so 10 pies give the full size of
				// 1.0.
				if (mType == 4) {
					drawSprite(gl, player1.getImage(), player1.getX(), MIDDLE,
							player1.getY() + 4, MIDDLE, -rotAmount, 0.7f + 
							player1.getPowerUps().size() * 0.03f, 0.7f + 
							player1.getPowerUps().size() * 0.03f, false, true, threeD, 4);
				} else if (player1.isUsingChute()) {
					// With a parachute the player swings below the chute around an offset pivot
					// instead of leaning.
					drawSpriteWithRotOffset(gl, mChute, player1.getX(), MIDDLE,
							player1.getY() + 34, MIDDLE, player1
									.getSwingRot(), 0, 18, 1, 1, false);
					drawSpriteWithRotOffset(gl, player1.getImage(),
							player1.getX(), MIDDLE, player1.getY() + 4, MIDDLE,
							player1.getSwingRot(), 0, 50, 1, 1, true);
					if (player1.getAccessory() != null) {
						player1.getAccessory().drawWithRotOffset(this, gl,
								player1.getX(), player1.getY() + 4, 0, 50,
								player1.getSwingRot(), true);

					}
				} else {
					drawSprite(gl, player1.getImage(), player1.getX(), MIDDLE,
							player1.getY() + 4, MIDDLE, -rotAmount, 1, 1,
							false, true, threeD, 4);
					if (player1.getAccessory() != null) {
						player1.getAccessory().draw(this, gl, player1.getX(),
								player1.getY() + 4, -rotAmount, true);
					}
				}
			} else {
				if (mType == 4) {
					drawSprite(gl, player1.getImage(), player1.getX(), MIDDLE,
							player1.getY() + 4, MIDDLE, -rotAmount, 0.7f + 
							player1.getPowerUps().size() * 0.03f, 0.7f + 
							player1.getPowerUps().size() * 0.03f, false, false, threeD, 4);
				} else if (player1.isUsingChute()) {
					drawSpriteWithRotOffset(gl, mChute, player1.getX(), MIDDLE,
							player1.getY() + 34, MIDDLE, player1
									.getSwingRot(), 0, 18, 1, 1, false);
					drawSpriteWithRotOffset(gl, player1.getImage(),
							player1.getX(), MIDDLE, player1.getY() + 4, MIDDLE,
							player1.getSwingRot(), 0, 50, 1, 1, false);
					if (player1.getAccessory() != null) {
						player1.getAccessory().drawWithRotOffset(this, gl,
								player1.getX(), player1.getY() + 4, 0, 50,
								player1.getSwingRot(), false);
					}

				} else {
					drawSprite(gl, player1.getImage(), player1.getX(), MIDDLE,
							player1.getY() + 4, MIDDLE, -rotAmount, 1, 1,
							false, false, threeD, 4);
					if (player1.getAccessory() != null) {
						player1.getAccessory().draw(this, gl, player1.getX(),
								player1.getY() + 4, -rotAmount, false);
					}
				}
			}
		}
	}

	/**
	 * Draws each follower at the player's position ten history entries back per follower, farthest
	 * first. A follower is skipped while the history does not reach back that far.
	 */
	private void drawFollowers(GL10 gl, float currentHeight) {
		if (player1.drawFollowers()) {
			for (int i = player1.getNoFriends(); i > 0; i--) {
				Coord coord = player1.getHistory().getFromHistory(i * 10);
				if (coord != null) {
					if (player1.isUsingChute()) {
						drawSprite(gl, mChute, coord.x + 10, MIDDLE, coord.y
								- currentHeight + 25, MIDDLE, 0, 0.8f,
								0.8f, true, coord.flipped, threeD, 3);
					}
					drawSprite(gl, mFriend, coord.x, MIDDLE, coord.y
							- currentHeight, MIDDLE, 0, 0.7f, 0.7f,
							false, coord.flipped, threeD, 3);
				}
			}
		}
	}

	/**
	 * Draws the sketch layer and the rain layer over everything, shaking the rain layer between
	 * four offsets by mRainTimer.
	 */
	private void drawOverlay(GL10 gl) {
		
		int rainTimer = mRainTimer;
		
		drawSprite(gl, mSketchCanvas, 0, LEFT, 0, BOTTOM, 0, 1.3f,
				1.3f);

		if (rainTimer > 11) {
			drawSprite(gl, mRain, 0, LEFT, 0, BOTTOM, 0, 2, 2);
		} else if (rainTimer > 7) {
			drawSprite(gl, mRain, -10, LEFT, 10, BOTTOM, 0, 2, 2);
		} else if (rainTimer > 3) {
			drawSprite(gl, mRain, 10, LEFT, 10, BOTTOM, 0, 2, 2);
		} else {
			drawSprite(gl, mRain, -10, LEFT, -10, BOTTOM, 0, 2, 2);
		}
	}

	/**
	 * Draws foreground layers and particles over the player, then the rain layer, and last the
	 * weather layer.
	 */
	private void drawForeground(GL10 gl, float currentHeight) {
		for (SceneryLayer sceneryLayer : mSceneryLayers) {
			if (sceneryLayer.isForeground()) {
				sceneryLayer.draw(this, gl, currentHeight, threeD);
			}
		}

		if (mParticles != null) {
			for (Particle p : mParticles) {
				if (p.isForeground()) {
					p.draw(this, gl, threeD);
				}
			}
		}

		if (mMode == 7 || (mType == 2 && mCurrentPosition == 0)) {
			for (Particle p : mConfettiParticles) {
				if (p.isForeground()) {
					p.draw(this, gl, threeD);
				}
			}
		}

		if (mCageParticles != null) {
			for (Particle p : mCageParticles) {
				if (p != null) {
					p.draw(this, gl, threeD);
				}
			}
		}

		if (mSmokeParticles != null) {
			for (Particle p : mSmokeParticles) {
				if (p != null) {
					p.draw(this, gl, threeD);
				}
			}
		}

		if (mPlatformParticles != null) {
			for (Particle p : mPlatformParticles) {
				if (p != null) {
					p.draw(this, gl, threeD);
				}
			}
		}

		if (mLevel.getWeather() == Level.RAIN
				|| mLevel.getWeather() == Level.STORM
				|| mLevel.getWeather() == Level.SKETCHY) {
			
			// The local copy picks the layer offset; each offset holds for 4 frames of the
			// 16-frame cycle.
			int rainTimer = mRainTimer;

			if( mLevel.getWeather() != Level.SKETCHY ){
				// The rain layer is drawn with standard alpha blending, then the blend function
				// goes back to premultiplied alpha.
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
				if (rainTimer > 11) {
					drawSprite(gl, mRain, 0, LEFT, 0, BOTTOM, 0, 1.3f, 1.3f);
				} else if (rainTimer > 7) {
					drawSprite(gl, mRain, -10, LEFT, 10, BOTTOM, 0, 1.3f,
							1.3f);
				} else if (rainTimer > 3) {
					drawSprite(gl, mRain, 10, LEFT, 10, BOTTOM, 0, 1.3f, 1.3f);
				} else {
					drawSprite(gl, mRain, -10, LEFT, -10, BOTTOM, 0, 1.3f,
							1.3f);
				}
	
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
			}
			// The field counts 0 to 15; when it is 15 here it resets to 0 and, except on sketchy
			// levels, one raindrop is revived, so a drop appears every 16 frames.
			rainTimer++;
			if (rainTimer > 15) {
				if( mLevel.getWeather() != Level.SKETCHY ){
					activateParticle((float) (Math.random() * mCanvasWidth),
							(float) (Math.random() * mCanvasHeight),
							2 + (Math.random() * 3));
				}
				mRainTimer = 0;
			} else {
				mRainTimer ++;
			}
		}

		if (mWeather != null) {
			if (mLevel.getTheme() == Level.THEME_SPACE
					|| mLevel.getTheme() == Level.THEME_8BIT) {

				// Space and 8-bit themes show the clouds only between heights 8001 and 9999,
				// fading in and out around 9000: at 8500 the alpha is 0.5, at 9000 it is 1.
				if (currentHeight > (8001) && currentHeight < (9999)) {
					float alpha = (1000 - Math.abs((9000 - currentHeight)));

					mWeather.draw(this, gl, alpha / 1000);
				}
			} else {
				mWeather.draw(this, gl);
			}
		}
	}

	/**
	 * Draws the HUD: a clock for type 0, rank and nearby high scores for type 2, active power-ups,
	 * optional progress, the countdown, pause text and any tooltip.
	 */
	private void drawUI(GL10 gl, float currentHeight) {
		// For example 75.4 s shows as 01:15.
		int secs = (int) (mTimer % 60);
		int mins = (int) (mTimer / 60);
		float canvasWidth = mCanvasWidth;
		float canvasHeight = mCanvasHeight;

		if (mType == 0) {
			textRenderer.drawString(gl, 10, canvasHeight - 30, ((mins < 10 ? "0"
					: "") + mins + (secs < 10 ? ":0" : ":") + secs)
					.toCharArray(), false, 1);
		} else if (mType == 2) {
			char chars[];
			int currentPosition = mCurrentPosition;
			// The rank is laid out in posChars, closed by END_MARKER, then copied through posText
			// into charBuffer, so no new string is made each frame.
			int length = TextRenderer.stringSize(1 + currentPosition);
			if (posChars.length <= length) {
				posChars = new char[length];
			}
			chars = posChars;
			TextRenderer.getChars(1 + currentPosition, length, chars);
			chars[length] = END_MARKER;
			StringBuffer text = posText;
			text.delete(0, text.length());
			text.append(chars);

			text.getChars(0, length + 1, charBuffer, 0);

			if (currentPosition > 8) { // Two-digit positions are shifted left
				hiresTextRenderer.drawString(gl, canvasWidth - 60,
						canvasHeight - 70, charBuffer, false,
						1 + (currentPositionTimer / 2));
			} else {
				hiresTextRenderer.drawString(gl, canvasWidth - 40,
						canvasHeight - 70, charBuffer, false,
						1 + (currentPositionTimer / 2));
			}
			// Walks the high scores above the player, nearest first. A name is drawn at 280 plus
			// its score minus the height, where the player would stand at the scroll line on that
			// score. The first score above the screen top is shown as a distance instead and ends
			// the walk.
			for (int i = currentPosition - 1; i >= 0; i--) {
				if (onlyShowPbs && !topScores[i].isPb()) {
					continue;
				}

				if (topScores[i].getScore() - currentHeight + 280 > mCanvasHeight) {
					// Distance past the top of the screen: with canvas height 480, height 1000 and
					// a score of 1500, the line would sit at 780, so 300 is shown as ^300.
					length = (int) (topScores[i].getScore() - currentHeight - (canvasHeight - 280));
					length = TextRenderer.stringSize(length);

					if (nextChars.length <= length + 1) {
						nextChars = new char[length + 1];
					}
					chars = nextChars;
					TextRenderer.getChars(
							(int) (topScores[i].getScore() - currentHeight - (canvasHeight - 280)),
							length, chars);
					chars[length] = END_MARKER;
					text = nextText;
					text.delete(0, text.length());
					text.append(UP_MARKER);
					text.append(chars);
					text.getChars(0, length + 2, charBuffer, 0);

					textRenderer.drawString(gl, 10, canvasHeight - 30,
							charBuffer, false, 1);
					break;
				}

				if (!onlyShowPbs || topScores[i].isPb()) {
					textRenderer.drawString(gl, 5, 280
							+ (topScores[i].getScore() - currentHeight),
							topScores[i].getName(), false, 1);
				}
			}

			// Walks the scores below the player until one lies more than 50 px below the screen.
			for (int i = currentPosition; i < topScores.length; i++) {
				if (onlyShowPbs && !topScores[i].isPb()) {
					continue;
				}

				float location = (topScores[i].getScore() - currentHeight + 280);

				if (location < -50) {
					break;
				}

				textRenderer.drawString(gl, 5, location, topScores[i].getName(),
						false, 1);
			}
		}

		// max counts the slots to lay out: one per active non-parachute power-up, plus one shared
		// slot for all parachutes.
		int counter = 0;
		int max = 0;
		int chuteCount = 0;

		for (int i = 0; i < player1.getPowerUps().size(); i++) {
			if (player1.getPowerUps().get(i).isAlive()) {
				if (player1.getPowerUps().get(i).getType() == PowerUp.TYPE_PARACHUTE) {
					chuteCount++;
				} else {
					max++;
				}
			}
		}

		if (chuteCount > 0) {
			max++;
		}

		for (int i = 0; i < player1.getPowerUps().size(); i++) {
			PowerUp p = player1.getPowerUps().get(i);

			if (p.isAlive()) {
				
				// Draw large fading logo
				if (p.getLogoLife() > 0) {
					// Half the remaining logo life sets alpha, scale and height together: at life
					// 2 the banner is opaque, full size and centred, then it fades, shrinks and
					// sinks.
					float logoFactor = ((float) p.getLogoLife() / 2);
					gl.glColor4f(1, 1, 1, logoFactor);
					switch (p.getType()) {
					case PowerUp.TYPE_HIGHJUMP:
						drawSprite(gl, mBonusHighjump, canvasWidth / 2, MIDDLE,
								(canvasHeight / 2) * logoFactor, MIDDLE, 0,
								logoFactor, logoFactor);
						break;
					case PowerUp.TYPE_SLOWMO:
						drawSprite(gl, mBonusSlowmo, canvasWidth / 2, MIDDLE,
								(canvasHeight / 2) * logoFactor, MIDDLE, 0,
								logoFactor, logoFactor);
						break;
					case PowerUp.TYPE_PARACHUTE:
						drawSprite(gl, mBonusChute, canvasWidth / 2, MIDDLE,
								(canvasHeight / 2) * logoFactor, MIDDLE, 0,
								logoFactor, logoFactor);
						break;
					case PowerUp.TYPE_CRUMBLE:
						drawSprite(gl, mBonusCrumble, canvasWidth / 2, MIDDLE,
								(canvasHeight / 2) * logoFactor, MIDDLE, 0,
								logoFactor, logoFactor);
						break;
					}
					gl.glColor4f(1, 1, 1, 1);
				}

				int currentTimer;

				// Slots are 50 px apart around the middle plus 20: with width 320 and two slots
				// the icons sit at 130 and 180.
				float pos = canvasWidth / 2 + 20 - (max * 25) + (counter * 50);

				switch (p.getType()) {
				case PowerUp.TYPE_HIGHJUMP:
					currentTimer = (int) p.getLife();

					char chars[];
					// The number shown is the remaining life truncated, plus one, so 0.4 s left
					// shows 1.
					int length = TextRenderer.stringSize(1 + currentTimer);
					if (posChars.length <= length) {
						posChars = new char[length];
					}
					chars = posChars;
					TextRenderer.getChars(1 + currentTimer, length, chars);
					chars[length] = END_MARKER;
					StringBuffer text = posText;
					text.delete(0, text.length());
					text.append(chars);

					text.getChars(0, length + 1, charBuffer, 0);

					drawSprite(gl, mBonusHighjumpLogo, pos, MIDDLE, 50, BOTTOM, 0, 1, 1);
					textRenderer.drawString(gl, pos + 22, 50, charBuffer, true,
							1);

					break;
				case PowerUp.TYPE_SLOWMO:

					drawSprite(gl, mBonusSlowmoLogo, pos, MIDDLE, 50, BOTTOM, 0, 1, 1);

					currentTimer = (int) p.getLife();
					length = TextRenderer.stringSize(1 + currentTimer);
					if (posChars.length <= length) {
						posChars = new char[length];
					}
					chars = posChars;
					TextRenderer.getChars(1 + currentTimer, length, chars);
					chars[length] = END_MARKER;
					text = posText;
					text.delete(0, text.length());
					text.append(chars);

					text.getChars(0, length + 1, charBuffer, 0);

					textRenderer.drawString(gl, pos + 22, 50, charBuffer, true,
							1);
					break;

				case PowerUp.TYPE_CRUMBLE:
					currentTimer = (int) p.getLife();
					length = TextRenderer.stringSize(1 + currentTimer);
					if (posChars.length <= length) {
						posChars = new char[length];
					}
					chars = posChars;
					TextRenderer.getChars(1 + currentTimer, length, chars);
					chars[length] = END_MARKER;
					text = posText;
					text.delete(0, text.length());
					text.append(chars);

					text.getChars(0, length + 1, charBuffer, 0);

					drawSprite(gl, mBonusCrumbleLogo, pos, MIDDLE, 50, BOTTOM, 0, 1, 1);
					textRenderer.drawString(gl, pos + 22, 50, charBuffer, true,
							1);
					break;
				}
				if (p.getType() != PowerUp.TYPE_PARACHUTE) {
					counter++;
				}
			}
		}

		if (chuteCount > 0) {
			// The parachute slot uses 40 px spacing and shows how many parachutes are held.
			float pos = canvasWidth / 2 + 20 - (max * 20) + (counter * 40);
			drawSprite(gl, mChute, pos, MIDDLE, 50, BOTTOM, 0, 1, 1);
			textRenderer.drawString(gl, pos + 22, 50,
					("" + chuteCount).toCharArray(), true, 1);
		}

		if (showProgress
				&& (mType < 2 || mType == 4)) {
			// Maps world height onto the bar: factor fits the level height into the canvas height
			// minus 80, and both the target and the player are drawn at x 303, 30 px up.
			float factor = (canvasHeight - 80) / mLevelHeight;
			float yPos = factor * mTargetHeight;
			drawSprite(gl, platformImages[11], 303, MIDDLE, 30 + yPos, MIDDLE,
					0, 0.5f, 0.5f, false);
			yPos = (player1.getY() + currentHeight) * factor;
			drawSprite(gl, player1.getImage(), 303, MIDDLE, 30 + yPos,
					MIDDLE, 0, 0.5f, 0.5f, false);
		}

		if (mMode == 8) {
			if( mLevel.getTheme() != Level.THEME_8BIT ){
				// Shows 3, 2 and 1 as the integer part plus one, scaled from 1.5 down to 0.5 as
				// each second drains.
				hiresTextRenderer.drawString(
						gl,
						canvasWidth / 2,
						canvasHeight / 2,
						("" + ((int) mStartTimer + 1)).toCharArray(),
						true, 0.5f + (mStartTimer - ((int) mStartTimer)));
			}
			else{
				// On THEME_8BIT the insert-coin image blinks, shown during the upper half of each
				// second.
				if (mStartTimer % 1 > 0.5) {
					drawSprite(gl, mInsertCoin, canvasWidth / 2, MIDDLE,
							canvasHeight / 2, MIDDLE, 0, 1, 1, false);
				}						
				
			}
			
			if (mType == 2) {
				textRenderer.drawString(gl, canvasWidth / 2, canvasHeight / 2
						+ 80, (profileName + " Ready!").toCharArray(), true, 1);
			}

		}

		if (mMode == 2) {
			hiresTextRenderer.drawString(gl, canvasWidth / 2,
					canvasHeight / 2, "PAUSED".toCharArray(), true, 1);
		}
		tooltipRenderer.drawToolTip(gl, canvasWidth, canvasHeight, false);
	}

	/**
	 * Loads only the sounds this level can use: rain and thunder for rain or storm, bubbles
	 * underwater, the satellite sound for types 2 and 3, and a different pickup sound for type 4.
	 * The pool plays at most four streams at once.
	 */
	protected void initSounds() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();

		if (mLevel.getWeather() == Level.RAIN
				|| mLevel.getWeather() == Level.STORM) {
			soundPoolMap.put(SOUND_RAINLOOP,
					soundPool.load(getContext(), R.raw.rainloop, 1));
			soundPoolMap.put(SOUND_THUNDER,
					soundPool.load(getContext(), R.raw.thunder, 3));
		}

		soundPoolMap.put(SOUND_PLANE,
				soundPool.load(getContext(), R.raw.airplane, 3));

		soundPoolMap.put(SOUND_BONUS,
				soundPool.load(getContext(), R.raw.bonus, 2));
		soundPoolMap.put(SOUND_CHUTE,
				soundPool.load(getContext(), R.raw.parachute, 2));
		soundPoolMap.put(SOUND_BAM, soundPool.load(getContext(), R.raw.bam, 2));
		soundPoolMap.put(SOUND_BOING,
				soundPool.load(getContext(), R.raw.boing, 2));
		soundPoolMap
				.put(SOUND_FALL, soundPool.load(getContext(), R.raw.lose, 2));
		soundPoolMap
				.put(SOUND_SPLAT, soundPool.load(getContext(), R.raw.splat, 2));

		soundPoolMap.put(SOUND_CRANK,
				soundPool.load(getContext(), R.raw.crank, 2));
		soundPoolMap.put(SOUND_BLEEP, soundPool.load(getContext(),
				R.raw.countdown, 2));
		soundPoolMap.put(SOUND_BANG, soundPool.load(getContext(), R.raw.bang, 2));
		soundPoolMap.put(SOUND_ROCKET,
				soundPool.load(getContext(), R.raw.rocket, 2));
		soundPoolMap.put(SOUND_CLICK,
				soundPool.load(getContext(), R.raw.click, 2));
		soundPoolMap.put(SOUND_CRUMBLE,
				soundPool.load(getContext(), R.raw.crumble, 2));
		soundPoolMap.put(SOUND_FANFARE,
				soundPool.load(getContext(), R.raw.fanfare, 2));

		if (mLevel.getWeather() == Level.UNDERWATER) {
			soundPoolMap.put(SOUND_BUBBLES,
					soundPool.load(getContext(), R.raw.bubbles, 2));
		}

		soundPoolMap.put(SOUND_HIJUMP,
				soundPool.load(getContext(), R.raw.hijump, 2));

		if (mType == 4) {
			soundPoolMap.put(SOUND_PICKUP,
					soundPool.load(getContext(), R.raw.munch, 2));
		} else {
			soundPoolMap.put(SOUND_PICKUP,
					soundPool.load(getContext(), R.raw.pickup, 2));
		}

		if (mType == 2 || mType == 3) {
			soundPoolMap.put(SOUND_SATELLITE,
					soundPool.load(getContext(), R.raw.satellite, 2));
		}
	}

	/**
	 * The back key can finish the session only after this has run.
	 */
	public void doStart() {
		super.doStart();
		haveLoaded = true;
	}

	/**
	 * With wibble the rate is 1 plus a value in [-0.5, 0), so between 0.5 and 1; otherwise it is
	 * 1.
	 */
	public void playSound(int sound, boolean wibble) {
		if (soundFXEnabled) {
			playSound(sound, 1 + (wibble ? (float) (Math.random() * 0.5 - 0.5)
					: 0));
		}
	}

	/**
	 * Does nothing once the pool or map is gone, as after stopSoundLoops.
	 */
	public void playSound(int sound, float rate) {
		if (soundFXEnabled) {
			if (soundPool != null) {
				if (soundPoolMap != null) {
					soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, rate);
				}
			}
		}
	}

	/**
	 * With music on, picks one of four tracks at random and prepares it to loop at 60% volume; it
	 * starts when the countdown ends. With music off, rain and storm levels loop the rain sound
	 * endlessly instead.
	 */
	public void startSoundLoops() {
		if (soundMusicEnabled) {
			// Gives 0 to 3, with 0 taking the default first track.
			int num = (int) Math.floor(Math.random() * 4);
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
				break;
			}

			musicPlayer.setVolume(0.6f, 0.6f);
			musicPlayer.setLooping(true);
		} else {
			if (mLevel.getWeather() == Level.RAIN
					|| mLevel.getWeather() == Level.STORM) {
				if (soundFXEnabled) {
					mLoopId = soundPool.play(soundPoolMap.get(SOUND_RAINLOOP),
							1, 1, 1, -1, 1f);
				}
			}
		}
	}

	/**
	 * Stops the rain loop and releases the pool and the music player, nulling both so later calls
	 * skip them.
	 */
	public void stopSoundLoops() {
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

	/**
	 * Back finishes once loaded and is always consumed; Menu pauses and is not consumed.
	 */
	public boolean onKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (haveLoaded) {
				finishUp();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			setState(2);
		}
		return false;
	}

	/**
	 * Touches go to an active tooltip first, otherwise to summary buttons or moveable platforms;
	 * nothing else responds during the countdown. Touch y runs down from the top, so a world
	 * height is the canvas height minus y plus mCurrentHeight.
	 */
	public boolean onTouchEvent(MotionEvent msg) {
		float canvasWidth = mCanvasWidth;
		float x = msg.getX();
		float y = msg.getY();

		// Scales both axes by the width ratio to the 320-wide canvas: at width 480 a touch at
		// (240, 300) becomes (160, 200).
		if( mWidth != 320 ){
			x = x * (320f /mWidth);
			y = y * (320f /mWidth);
		}
		

		if (tooltipRenderer != null
				&& tooltipRenderer.toolTipIsActive()) {
			switch (msg.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tooltipRenderer.checkDownStatus(x, y, canvasWidth,
						mCanvasHeight);
				break;
			case MotionEvent.ACTION_UP:
				boolean removed = tooltipRenderer.checkUpStatus(x, y,
						canvasWidth, mCanvasHeight);

				if (removed) {
					playSound(SOUND_CLICK, false);

					// Dismissing a tooltip shows the next in its chain: 1 to 6, 20 to 23, 40 to
					// 42, 50 to 51, 60 to 62 and 70 to 71. The ids in the unpause case, including
					// the single tooltips 10 and 30, end a chain and resume play.
					int id = tooltipRenderer.getCurrenToolTip().getId();

					switch (id) {
					case 20:
						ToolTip tt21 = new ToolTip(
								21,
								"The number in the top right shows your current ranking in the high score table.",
								-1, -1);
						tooltipRenderer.setTooltip(tt21);
						break;
					case 21:
						ToolTip tt22 = new ToolTip(22,
								"The top left shows the distance to the next high score position.",
								-1, -1);
						tooltipRenderer.setTooltip(tt22);
						break;
					case 22:
						ToolTip tt23 = new ToolTip(23,
								"See if you can get the top score! Good luck!!",
								-1, -1);
						tooltipRenderer.setTooltip(tt23);
						break;
					case 1:
						ToolTip tt2 = new ToolTip(2,
								"In adventure mode, it's ok to fall back down the screen...", -1,
								-1);
						tooltipRenderer.setTooltip(tt2);
						break;
					case 2:
						ToolTip tt3 = new ToolTip(3,
								"...but don't fall too fast without a parachute!", -1, -1);
						tooltipRenderer.setTooltip(tt3);
						break;
					case 3:
						ToolTip tt4 = new ToolTip(4,
								"The quicker you reach the top, the better medal you'll get.", -1, -1);
						tooltipRenderer.setTooltip(tt4);
						break;
					case 4:
						ToolTip tt5 = new ToolTip(5,
								"There are also 3 animals to save on each level. Collect these to unlock accessories.", -1, -1);
						tooltipRenderer.setTooltip(tt5);
						break;	
					case 5:
						ToolTip tt6 = new ToolTip(6,
								"TIP: If you're going for a gold medal, ignore the animals and concentrate on speed!", -1, -1);
						tooltipRenderer.setTooltip(tt6);
						break;
					case 10:
					case 23:
					case 30:
					case 62:
					case 71:
					case 42:
					case 51:
					case 6:
						unPause();
						break;
					case 41:
						ToolTip tt42 = new ToolTip(42,
								"Just tap and drag on them to move them along the track!", -1, -1);
						tooltipRenderer.setTooltip(tt42);
						break;
					case 40:
						ToolTip tt41 = new ToolTip(41,
								"Platforms on a dotted track can be moved up and down...", -1, -1);
						tooltipRenderer.setTooltip(tt41);
						break;
					case 50:
						ToolTip tt51 = new ToolTip(51,
								"Fans will push you up when you are above them!", -1, -1);
						tooltipRenderer.setTooltip(tt51);
						break;
					case 60:
						ToolTip tt61 = new ToolTip(61,
								"Don't jump on a platform with spikes pointing up...", -1, -1);
						tooltipRenderer.setTooltip(tt61);
						break;						
					case 61:
						ToolTip tt62 = new ToolTip(62,
								"...and don't jump up into a platform with spikes pointing down!", -1, -1);
						tooltipRenderer.setTooltip(tt62);
						break;
					case 70:
						ToolTip tt71 = new ToolTip(71,
								"Watch out, as you get heavier the platforms won't hold your weight!", -1, -1);
						tooltipRenderer.setTooltip(tt71);
						break;
					}
				}
				break;
			}

		} else if (mMode != 8) {
			switch (msg.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// On the summary a touch down only marks a button as pressed; the action happens
				// on the up, and only if the touch is still inside that button.
				if (mMode == 7) {

					if (mLevelString != null && mMedal == LevelDescription.MEDAL_NONE
							&& mType != 2
							&& mType != 3) {
						if (y > 280 && y < 320
								&& x > canvasWidth / 2 - 60
								&& x < canvasWidth / 2 + 60) {
							retryButtonOn = true;
						} else if (mLevelString != null && y > mCanvasHeight - 70
								&& x > canvasWidth / 2 - 60
								&& x < canvasWidth / 2 + 60) {
							continueButtonOn = true;
						}
					} else if (y > 280 && y < 320 && x > canvasWidth / 2 - 60
							&& x < canvasWidth / 2 + 60) {
						continueButtonOn = true;
					}
				} else {

					synchronized (mPlatforms) {
						// Picks the first moveable platform within 40 px of the touch.
						for (int i = 0; i < mPlatforms.size(); i++) {
							mPlatform = mPlatforms.get(i);

							if (mPlatform.getType() == Platform.MOVEABLE) {
								// A MOVEABLE platform is picked when the touch falls within 40 px of
								// it, with y converted to world height.
								if (Math.abs(x - mPlatform.getX()) < 40
										&& Math.abs(mCanvasHeight - y
												+ mCurrentHeight - mPlatform.getY()) < 40) {
									mSelectedItem = mPlatform;
									playSound(SOUND_CRANK, false);
									mLastCrank = System.currentTimeMillis();
									break;
								}
							}
						}
					}
				}

				break;
			case MotionEvent.ACTION_UP:

				if (mMode == 7) {

					if (mLevelString != null && mMedal == LevelDescription.MEDAL_NONE
							&& mType != 2
							&& mType != 3) {
						if (retryButtonOn && y > 280 && y < 320
								&& x > canvasWidth / 2
										- 60
								&& x < canvasWidth / 2
										+ 60) {
							playSound(SOUND_CLICK, false);
							// Retry rebuilds the level and starts the countdown again.
							restart();

						} else if (continueButtonOn && mLevelString != null
								&& y > mCanvasHeight - 70
								&& x > canvasWidth / 2
										- 60
								&& x < canvasWidth / 2
										+ 60) {
							// Continue enters mode 5 with a zero countdown, so the next physics
							// frame sends the result and finishes.
							mMode = 5;
							playSound(SOUND_CLICK, false);
							mCountdown = 0;
						}
					} else {
						if (continueButtonOn) {
							if (y > 280 && y < 320
									&& x > canvasWidth / 2
											- 60
									&& x < canvasWidth / 2
											+ 60) {
								mMode = 5;

								playSound(SOUND_CLICK, false);
								mCountdown = 0;
							}
						}
					}
				}

				// Any touch up releases both buttons and the dragged platform.
				continueButtonOn = false;
				retryButtonOn = false;
				mSelectedItem = null;
				break;

			case MotionEvent.ACTION_MOVE:

				if (mSelectedItem != null) {
					// The dragged platform's position is the touch's world height relative to its
					// track middle; the crank sound repeats at most every 800 ms while dragging.
					mSelectedItem
							.setCurrentLoc(mCanvasHeight - y
									+ mCurrentHeight
									- mSelectedItem.getMiddleY());
					long now = System.currentTimeMillis();
					if (now - mLastCrank > 800) {
						playSound(SOUND_CRANK, false);
						mLastCrank = now;
					}
				}
				break;
			}
		}

		return true;
	}

	/**
	 * Rebuilds the level from its string and resets the player, height, timers and rank, then
	 * returns to the countdown. Power-ups are replaced with an empty list.
	 */
	public void restart() {
		mLevel = new Level(mLevelString, mType >= 2,
				mType == 3);

		mTimer = 0;
		mStartTimer = 3;
		if (topScores != null) {
			// The rank starts below the last high score.
			mCurrentPosition = topScores.length;
		}
		player1.setX(mCanvasWidth / 2);
		player1.setY(0);
		mCurrentHeight = 0;
		player1.setNoFriends(0);
		player1.setDY(0);
		player1.setScore(0);
		player1.setPowerUps(new Vector<PowerUp>());
		player1.setUsingChute(false);
		player1.setNewFriendDelayCounter(0);

		createPlatforms();
		createBonuses();

		mHavePlayedFallSound = false;

		mMode = 8;
	}

	/**
	 * Finishes the activity without setting a result; mFinishing stops onPause from pausing.
	 */
	public void finishUp() {
		mFinishing = true;
		mParent.finish();
	}

	/**
	 * Resets mLastTime so the paused time is not counted as one long frame, then restores the mode
	 * saved by setState.
	 */
	public void unPause() {
		mLastTime = System.currentTimeMillis();
		mMode = mLastMode;
	}

	/**
	 * Registers for accelerometer updates at game rate; onPause unregisters and onResume registers
	 * again.
	 */
	public void setSensor(SensorManager sensorManager) {
		mSensorManager = sensorManager;

		mSensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setVibrator(Vibrator vibrator) {
		mVibrator = vibrator;
	}

	public void setSensitivity(int sensitivity) {
		mSensitivity = sensitivity;
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void setCalibrationOffset(float calibrationOffset) {
		mCalibrationOffset = calibrationOffset;
	}

	/**
	 * Only the x value is used: with the calibration and the decaying x offset it becomes the
	 * sideways acceleration read each frame.
	 */
	public void onSensorChanged(int sensor, float[] values) {
		player1.setDdX(values[0] + mCalibrationOffset
				+ player1.getXOffSet());
	}

	public void setAccessory(Accessory accessory) {
		player1.setAccessory(accessory);
	}

	public void setOnlyShowPbs(boolean onlyShowPbs) {
		this.onlyShowPbs = onlyShowPbs;
	}

	public void setCharacter(int character) {
		player1.setCharacter(character);
	}

	/**
	 * Pauses unless finishing, on the summary or in a closing countdown, then pauses the music and
	 * drops the sensor.
	 */
	public void onPause() {
		if (!mFinishing && mMode != 7
				&& mMode != 1
				&& mMode != 5) {
			setState(2);
		}

		// Paused, not stopped, so that onResume can start it again; one not started yet is left.
		if( musicPlayer != null && musicPlayer.isPlaying() ){
			musicPlayer.pause(); 
		}

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	/**
	 * Registers the sensor again and resumes music if enabled; the game mode is left as it was.
	 */
	public void onResume() {
		if (mSensorManager != null) {
			mSensorManager.registerListener(this,
					SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_GAME);
		}

		if (soundMusicEnabled) {
			if (musicPlayer != null) {
				musicPlayer.start();
			}
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Saves the current mode only on entering pause from another mode, so a second pause call does
	 * not overwrite it with 2.
	 */
	public void setState(int mode) {
		if (mode == 2 && mMode != 2) {
			mLastMode = mMode;
		}
		mMode = mode;
	}

	/**
	 * World and sub-level are used only in the result sent back to the parent.
	 */
	public void setLevelDetails(int world, int subLevel) {
		mWorld = world;
		mSubLevel = subLevel;

	}

	/**
	 * When set, drawUI shows the progress bar for types 0, 1 and 4.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

}
