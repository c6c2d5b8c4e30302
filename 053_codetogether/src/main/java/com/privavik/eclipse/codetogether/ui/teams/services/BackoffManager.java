/*
 * Process-wide retry delay that grows with each triggerBackoff call. It falls back to no delay
 * once 120 s pass without a new trigger, and schedule defers a task by the current delay.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.utils.DeferredTask;

public class BackoffManager {
	private static final int[] BACKOFFS = new int[] { 10, 5000, 10000, 15000, 30000, 45000, 60000 };
	private static final int BACKOFF_WINDOW = 120000;
	private static int currentBackoff = 0;
	private static long backoffUntil = -1;

	public static long getCurrentBackoff() {
		if (backoffUntil == -1) {
			return 0;
		}
		// Once the window has expired, the first read resets the state and returns no delay.
		if (System.currentTimeMillis() > backoffUntil) {
			resetBackoff();
			return 0;
		}
		return BACKOFFS[currentBackoff];
	}

	public static void schedule(Runnable run) {
		DeferredTask.schedule(run, getCurrentBackoff());
	}

	public static void triggerBackoff() {
		// A trigger after an expired window starts counting again from the first step.
		if ((backoffUntil != -1) && (System.currentTimeMillis() > backoffUntil)) {
			resetBackoff();
		}

		// reset current backoff window
		backoffUntil = System.currentTimeMillis() + BACKOFF_WINDOW;

		// next currentBackoff
		currentBackoff = Math.min(currentBackoff + 1, BACKOFFS.length - 1);
	}

	public static void resetBackoff() {
		currentBackoff = 0;
		backoffUntil = -1;
	}
}
