package au.com.norlenex.abduction2;

import android.app.Activity;

import au.com.norlenex.abduction2.objects.Bonus;
import au.com.norlenex.abduction2.objects.Platform;
import au.com.norlenex.abduction2.objects.Player;

import java.util.Vector;

import org.robolectric.util.ReflectionHelpers;

/**
 * Plays a level of TraditionalCore by tilting the phone, as a player would: towards the highest
 * platform it can still land on and out of the way of falling bombs, or away from every platform to
 * fall.
 */
public class Pilot {

	/**
	 * Tilt is proportional to the distance to the target and clamped: 40 px off gives 6, and 100
	 * px off gives 12, clamped to 8.
	 */
	private static final float MAX_TILT = 8;
	private static final float STEERING = 0.15f;
	/** Left of the screen's edge and of every platform's reach, where nothing stops a fall. */
	private static final float CLEAR_FALL_X = -10;

	/**
	 * Used to predict the top of a bounce and the time to reach a platform. The predictions hold
	 * only as far as this matches the game's own gravity.
	 */
	private static final float GRAVITY = 900;
	/** How far across the player can move in a second, well within what a full tilt gives. */
	private static final float REACH = 250;
	/** How close a falling bomb may come before the player moves out of its way. */
	private static final float BOMB_REACH = 70;
	/** The view keeps the player at most this high over its bottom, which never scrolls down. */
	private static final float VIEW_OVER_BOTTOM = 280;
	private static final float TRAMPOLINE_MODIFIER = 1.3f;

	private final GameClock clock;
	private final Activity screen;
	private final Object core;
	private boolean falling = false;

	public Pilot(GameClock clock, Activity screen) {
		this.clock = clock;
		this.screen = screen;
		this.core = GameClock.gameView(screen);
	}

	public Activity screen() {
		return screen;
	}

	public Player player() {
		return ReflectionHelpers.getField(core, "player1");
	}

	public int mode() {
		return ReflectionHelpers.<Integer>getField(core, "mMode");
	}

	public float height() {
		return ReflectionHelpers.<Float>getField(core, "mCurrentHeight");
	}

	public <T> T field(String name) {
		return ReflectionHelpers.getField(core, name);
	}

	/**
	 * From now on, steers clear of every platform so that the player falls, or back to them.
	 */
	public void fall(boolean falling) {
		this.falling = falling;
	}

	/**
	 * Plays until the game reaches a mode, for at most this much game time, and says if it did.
	 */
	public boolean playUntil(int mode, float seconds) {
		// One steer per frame, before the frame runs, so each frame moves with a fresh tilt. 2 s
		// at FRAME_MILLIS 20 would be 100 frames.
		for (int i = 0; i < seconds * 1000 / GameClock.FRAME_MILLIS; i++) {
			steer();
			clock.frame();
			if (mode() == mode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plays until the player is this high up, for at most this much game time.
	 */
	public boolean climbTo(float height, float seconds) {
		for (int i = 0; i < seconds * 1000 / GameClock.FRAME_MILLIS; i++) {
			steer();
			clock.frame();
			// The player's y plus the view's height is its height in the level, the same as feet
			// in steer().
			if (player().getY() + height() > height) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Steers towards the highest platform the player can still reach and land on, below the top
	 * of its bounce and above the bottom of the screen. It neither aims at nor lands on a platform
	 * whose bounce would leave the goal below the screen: falling there is death.
	 */
	private void steer() {
		Player player = player();
		float feet = player.getY() + height();
		float dy = player.getDY();
		// While rising, the top of the bounce is dy² / (2 × gravity) above the feet. For example,
		// dy 600 gives 360000 / 1800 = 200.
		float top = dy > 0 ? feet + dy * dy / (2 * GRAVITY) : feet;
		float targetX = falling ? CLEAR_FALL_X : player.getX();
		float targetY = 0;
		Platform pastGoal = null;
		if (!falling) {
			Vector<Platform> platforms = field("mPlatforms");
			// Holding the vector's lock while iterating keeps Vector's own methods from changing
			// it mid-loop.
			synchronized (platforms) {
				for (Platform platform : platforms) {
					float y = platform.getY();
					// Assumes mPlatforms runs upwards, so every later platform is out of reach
					// too.
					if (y > top) {
						break;
					}
					int type = platform.getType();
					// Solves feet + dy·t − g·t²/2 = y for the later root. With dy 0 and a 450
					// drop: √810000 = 900, so t = 1 s and the reach is 250 px.
					float time = (dy + (float) Math.sqrt(dy * dy + 2 * GRAVITY * (feet - y))) / GRAVITY;
					// Skips platforms at the view's bottom, harmful types, and any with a bomb up
					// to 4 × BOMB_REACH over it.
					if (y > height() + 10 && platform.isActive() && type != Platform.SPIKES && type != Platform.FAN
							&& type != Platform.INVERSE_SPIKES && Math.abs(platform.getX() - player.getX()) < REACH * time
							&& bombNear(platform.getX(), y, 4 * BOMB_REACH) == null) {
						// Later, higher platforms overwrite the target, so the highest one that
						// qualifies wins.
						if (!liftsPastGoal(platform, player)) {
							targetX = platform.getX();
							targetY = y;
						} else if (Math.abs(platform.getX() - player.getX()) < platform.getWidth()
								+ player.getCharacterHalfImageWidthForCollisionDetectionPurposes() + 10) {
							pastGoal = platform;
						}
					}
				}
			}
		}
		// Only steered round when it sits above the chosen target. The player passes it on the
		// target's side, 20 px clear of its edge.
		if (pastGoal != null && pastGoal.getY() > targetY) {
			float side = pastGoal.getWidth() + player.getCharacterHalfImageWidthForCollisionDetectionPurposes() + 20;
			targetX = pastGoal.getX() + (targetX < pastGoal.getX() ? -side : side);
		}
		// A near bomb overrides every platform target.
		Bonus bomb = falling ? null : bombNear(player.getX(), feet, 2 * BOMB_REACH);
		if (bomb != null) {
			targetX = bomb.getX() + (bomb.getX() > player.getX() ? -BOMB_REACH : BOMB_REACH);
		}
		tilt(Math.max(-MAX_TILT, Math.min(MAX_TILT, (targetX - player.getX()) * STEERING)));
	}

	/**
	 * Whether a bounce on a platform, other than the goal, would lift the player more than the
	 * view's height over its bottom above the goal: a bounce lifts by speed² / (2 × gravity), its
	 * speed the player's bounce speed, times 1.3 on a trampoline.
	 */
	private boolean liftsPastGoal(Platform platform, Player player) {
		float speed = player.getBounceSpeed() * (platform.getType() == Platform.TRAMPOLINE ? TRAMPOLINE_MODIFIER : 1);
		// The goal is exempt: landing on it ends the level.
		return platform.getType() != Platform.GOAL && platform.getY() + speed * speed / (2 * GRAVITY)
				> this.<Float>field("mTargetHeight") + VIEW_OVER_BOTTOM;
	}

	/**
	 * The falling bomb near a place, or up to this far above it, if there is one.
	 */
	private Bonus bombNear(float x, float y, float above) {
		Vector<Bonus> bonuses = field("mBonuses");
		synchronized (bonuses) {
			for (Bonus bonus : bonuses) {
				// The window runs from BOMB_REACH below the point to `above` over it, and
				// BOMB_REACH to either side.
				if (bonus.getType() == Bonus.TYPE_BOMB && bonus.isActive() && bonus.getY() > y - BOMB_REACH
						&& bonus.getY() < y + above && Math.abs(bonus.getX() - x) < BOMB_REACH) {
					return bonus;
				}
			}
		}
		return null;
	}

	/**
	 * Tilts the phone so that the game reads this sideways acceleration: the accelerometer's x
	 * reaches the game negated, and calibrated by its offset.
	 */
	public void tilt(float ddX) {
		float calibration = ReflectionHelpers.<Float>getField(core, "mCalibrationOffset");
		CalibrationTest.tilt(screen, calibration - ddX);
	}
}
