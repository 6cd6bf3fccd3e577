package au.com.norlenex.abduction2;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import au.com.norlenex.abduction2.tools.ToolTipRenderer;

import com.openfeint.api.resource.Achievement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the game loops in game time for a test. The games read Robolectric's clock, which stands
 * still until a frame() moves it on; each frame a loop swaps to the screen, it waits (a short while
 * of real time at most) for the clock to move, so every frame() runs one frame of each running
 * loop. Screens launched here are destroyed when the test ends, which stops their loops, and the
 * test fails if a loop died of an exception.
 */
public class GameClock extends ExternalResource implements Runnable, Thread.UncaughtExceptionHandler {

	public static final int FRAME_MILLIS = 40;
	private static final int REAL_WAIT_MILLIS = 5;
	private static final int LOOP_WAITS = 10;
	/** A minute of real time: a screen's first load instruments many classes and is slow. */
	private static final int TEST_WAITS = 12000;
	private static final int MAX_TOOLTIPS = 20;

	/** For each loop, the time it last went on from a frame with (-1 before its first); and the loops waiting. */
	private final Map<Thread, Long> frameTimes = new HashMap<Thread, Long>();
	private final Set<Thread> waiting = new HashSet<Thread>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private Field watcher;
	private Throwable loopDied;

	@Override
	protected void before() throws Exception {
		// The loops reach this clock through that static field, so it is set before any screen
		// launches.
		watcher = ClassLoader.getSystemClassLoader().loadClass("com.google.android.gles_jni.EGLImpl")
				.getField("frameWatcher");
		watcher.set(null, this);
		// Exceptions thrown on the loop threads land here. Only the first is kept; the rest are
		// just printed.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public synchronized void uncaughtException(Thread thread, Throwable died) {
		died.printStackTrace();
		if (loopDied == null) {
			loopDied = died;
		}
	}

	@Override
	protected void after() {
		// Screens are destroyed before the watcher and handler are cleared, so an exception thrown
		// while a loop stops is still recorded.
		for (ActivityController<?> screen : screens) {
			close(screen.get());
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
		try {
			watcher.set(null, null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (loopDied != null) {
			throw new AssertionError("a game loop died", loopDied);
		}
	}

	/**
	 * Starts a screen as a phone would and runs its game loop through loading and its first
	 * frame.
	 */
	public <T extends Activity> T launch(ActivityController<T> screen) {
		// Counts the loops waiting before setup, so the new loop shows as a rise in the count.
		int loops = loops();
		screens.add(screen);
		screen.setup();
		synchronized (this) {
			// At most 12000 waits of 5 ms each: a minute of real time.
			for (int i = 0; i < TEST_WAITS && loops() == loops; i++) {
				waitRealTime();
			}
			if (loops() == loops) {
				throw new AssertionError("the screen's game loop did not start");
			}
		}
		// Two frames take the loop through loading and its first frame.
		frame();
		frame();
		return screen.get();
	}

	/**
	 * Closes a screen launched here, as the phone does once it has finished: its loop stops.
	 */
	public void close(Activity screen) {
		for (ActivityController<?> launched : screens) {
			// A screen the test has already closed is skipped rather than destroyed twice.
			if (launched.get() == screen && !screen.isDestroyed()) {
				launched.pause().stop().destroy();
			}
		}
	}

	/**
	 * Only loops still alive count, so a loop that ended drops out.
	 */
	private synchronized int loops() {
		int alive = 0;
		for (Thread loop : waiting) {
			if (loop.isAlive()) {
				alive++;
			}
		}
		return alive;
	}

	/**
	 * A loop has swapped a frame to the screen: it waits here for the clock to move on, then
	 * goes on to move and draw its next frame at that time.
	 */
	@Override
	public synchronized void run() {
		Thread loop = Thread.currentThread();
		// Under Robolectric this is the shadow clock, which moves only in frame().
		long frameTime = System.currentTimeMillis();
		waiting.add(loop);
		if (!frameTimes.containsKey(loop)) {
			// -1 keeps a new loop counted as behind until it has gone on from a frame.
			frameTimes.put(loop, -1L);
		}
		// Wakes launch() or frame() if either is waiting for this loop to arrive.
		notifyAll();
		// At most 10 waits of 5 ms, so a loop goes on after 50 ms of real time even if no frame()
		// comes.
		for (int i = 0; i < LOOP_WAITS && System.currentTimeMillis() == frameTime; i++) {
			waitRealTime();
		}
		waiting.remove(loop);
		frameTimes.put(loop, System.currentTimeMillis());
	}

	private void waitRealTime() {
		try {
			wait(REAL_WAIT_MILLIS);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Moves the clock on by one frame, runs what is due on the main thread, and waits until each
	 * running loop has drawn and moved that frame.
	 */
	public void frame() {
		// Moves the clock on 40 ms and runs the main-thread tasks now due.
		ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
		long now = System.currentTimeMillis();
		synchronized (this) {
			notifyAll();
			// Waits until every loop has gone on at this time and come back to wait again.
			for (int i = 0; i < TEST_WAITS && behind(now); i++) {
				waitRealTime();
			}
		}
	}

	/**
	 * Whether a running loop has yet to go on from a frame at this time and come back to the next.
	 */
	private boolean behind(long now) {
		for (Iterator<Map.Entry<Thread, Long>> it = frameTimes.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Thread, Long> loop = it.next();
			if (!loop.getKey().isAlive()) {
				// A dead loop is dropped so it cannot hold frame() for the full minute.
				it.remove();
			} else if (loop.getValue() < now || !waiting.contains(loop.getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The game view a screen shows.
	 */
	public static View gameView(Activity screen) {
		return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Sends one touch to the game view at x, y (pixels from its top left).
	 */
	public static void touch(Activity screen, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		gameView(screen).dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(Activity screen, float x, float y) {
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Dismisses the tooltips a game view shows, by their continue button, until a frame passes
	 * with none, and says how many there were.
	 */
	public int dismissTooltips(Activity screen) {
		ToolTipRenderer tooltips = ReflectionHelpers.getField(gameView(screen), "tooltipRenderer");
		int shown = 0;
		do {
			// At most 20 taps, so a tooltip that never goes away ends the loop with a count of 20.
			while (tooltips.toolTipIsActive() && shown < MAX_TOOLTIPS) {
				// The continue button is centred on the window and 55 pixels above the view's
				// bottom.
				tap(screen, screen.getWindow().getDecorView().getWidth() / 2, gameView(screen).getHeight() - 55);
				shown++;
			}
			// The next tooltip may only appear after a frame has run.
			frame();
		} while (tooltips.toolTipIsActive() && shown < MAX_TOOLTIPS);
		return shown;
	}

	/**
	 * Whether the achievements service's stand-in has this achievement unlocked already.
	 */
	public static boolean achieved(String id) {
		final boolean[] newUnlock = new boolean[1];
		new Achievement(id).unlock(new Achievement.UnlockCB() {
			@Override
			public void onSuccess(boolean unlocked) {
				newUnlock[0] = unlocked;
			}

			@Override
			public void onFailure(String exceptionMessage) {
			}
		});
		// The callback says whether this call unlocked the achievement, so false means it was
		// unlocked already. The result is read as soon as unlock returns, so the callback must
		// have run by then. A second call always gives true, since the first call unlocks it.
		return !newUnlock[0];
	}

	/**
	 * Runs frames for this much game time.
	 */
	public void run(float seconds) {
		// Half a second gives 12.5, which runs 13 frames; a whole second runs 25.
		for (int i = 0; i < seconds * 1000 / FRAME_MILLIS; i++) {
			frame();
		}
	}
}
