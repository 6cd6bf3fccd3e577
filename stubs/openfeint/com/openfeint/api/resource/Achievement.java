package com.openfeint.api.resource;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the achievements service's client. The service is a game network server and is not
 * rebuilt: this records the ids unlocked while the program runs and answers at once, reporting a
 * new unlock only the first time an id is unlocked.
 */
public class Achievement {

	private static final Set<String> unlocked = new HashSet<String>();

	private final String id;

	public Achievement(String id) {
		this.id = id;
	}

	public void unlock(UnlockCB callback) {
		boolean newUnlock;
		synchronized (unlocked) {
			newUnlock = unlocked.add(id);
		}
		// Always succeeds; onFailure is never called.
		callback.onSuccess(newUnlock);
	}

	public abstract static class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);

		public abstract void onFailure(String exceptionMessage);
	}
}
