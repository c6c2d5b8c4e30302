/*
 * Runs a hidden system job only once a fixed delay has passed without a new call to trigger. Each
 * call to trigger restarts the delay, whatever state the job is in, so bursts of calls become one
 * run.
 */
package com.privavik.eclipse.code.core.util;

import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractDeferredJob extends Job {

	private final int delay;

	public AbstractDeferredJob(String name, int delay) {
		super(name);
		setSystem(true);
		setUser(false);
		this.delay = delay;
	}

	public synchronized void trigger() {
		if (getState() == Job.NONE) {
			schedule(delay);
		} else if (getState() == Job.SLEEPING) {
			wakeUp(delay);
		} else if (getState() == Job.WAITING) {
			sleep();
			wakeUp(delay);
		} else {
			cancel();
			schedule(delay);
		}
	}
}
