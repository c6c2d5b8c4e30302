/*
 * Runs a subclass's work as a hidden system job after a delay, and each trigger call pushes the
 * start back by the full delay again.
 */
package com.privavik.eclipse.codetogether.utils;

import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractDeferredJob extends Job {
    private final int delay;

    public AbstractDeferredJob(String name, int delay) {
        super(name);
        setSystem(true);
        setUser(false);
        this.delay = delay;
    }

    /**
     * Synchronized so the state check and the reschedule act as one step; a job that is running is
     * cancelled and scheduled again.
     */
    public synchronized void trigger() {
        if (getState() == Job.NONE) {
            schedule(delay);
        } else if (getState() == Job.WAITING) {
            sleep();
            wakeUp(delay);
        } else if (getState() == Job.SLEEPING) {
            sleep();
            wakeUp(delay);
        } else {
            cancel();
            schedule(delay);
        }
    }
}
