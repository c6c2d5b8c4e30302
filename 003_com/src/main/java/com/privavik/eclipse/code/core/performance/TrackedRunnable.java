package com.privavik.eclipse.code.core.performance;

/**
 * Runnables implementing this are counted under their describe() text instead of their class when
 * the UI thread is tracked.
 */
public interface TrackedRunnable extends Runnable {

	/**
	 * Called by the monitor to see if usage of the runnable is worth tracking
	 * 
	 * @return true if it is valid for {@link #describe()} to be called.
	 */
	boolean track();

	/**
	 * Provide a String identifying the work represented by the runnable
	 * 
	 * @return the String identifying the work
	 */
	String describe();
}
