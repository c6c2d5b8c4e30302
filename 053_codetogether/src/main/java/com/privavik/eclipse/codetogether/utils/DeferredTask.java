/*
 * Runs a piece of work once after a delay on a Timer, the static shared one unless another was
 * set. Calling schedule again cancels the pending run and starts a new delay. The same lock guards
 * scheduling, cancelling and the run itself, so cancel waits for a run in progress, and a task
 * cancelled before its timer fires skips its body.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DeferredTask {

	/**
	 * A single background thread serves every instance that has no timer of its own, so a
	 * long-running task delays the others.
	 */
	private final static Timer sharedTimer = new Timer();
	
	private Timer timer;
	private final Object lock = new Object();
	private TimerTask currentTask;
	private boolean canceled = false;

	protected abstract void run();

	public static DeferredTask schedule(Runnable run, long delayMS) {
		DeferredTask task = new DeferredTask() {
			@Override
			protected void run() {
				run.run();
			}
		};
		task.schedule(delayMS);
		return task;
	}

	/**
	 * Takes effect at the next schedule call; the run already pending stays on the old timer.
	 */
	public void overrrideTimer(Timer timer) {
		this.timer = timer;
	}

	public void schedule(long delay) {
		synchronized (lock) {
			// Sets canceled and then clears it again, so only the run being replaced is
			// suppressed.
			cancel();
			canceled = false;
			
			if (timer==null) {
				timer = sharedTimer;
			}
			currentTask = new TimerTask() {
				@Override
				public void run() {
					try {
						synchronized (lock) {
							if (!canceled) {
								DeferredTask.this.run();
							}
						}
					} catch (Throwable t) {
						CodeTogetherCore.log("An unexpected error occurred during DeferredTask", t);
					} //can't let the timer thread die!
				}
			};
			timer.schedule(currentTask, delay);
		}
	}
	
	public boolean isCanceled() {
		return canceled;
	}

	public void cancel() {
		canceled = true;
		try {
			synchronized (lock) {
				if (currentTask != null) {
					currentTask.cancel();
					currentTask = null;
				}
			}
		} catch (Throwable t) {}
	}
}
