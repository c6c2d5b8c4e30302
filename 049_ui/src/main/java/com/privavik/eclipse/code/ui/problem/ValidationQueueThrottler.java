package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.engine.APIPerformanceTracker;
import com.privavik.eclipse.code.core.engine.IAPIPerformanceListener;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.concurrent.TimeUnit;

/**
 * This class controls the level of throttling for the validation queue size.
 * In general validation throttle should happen when any change has been too
 * slow to be processed. Speed mechanism ensures just that.
 * 
 */
public class ValidationQueueThrottler
		implements IDynamicQueueSize, IAPIPerformanceListener {
	
	// number of milliseconds that gives us enough time for recovery if no more slow output comes
	private final static long SPEED_UP_EVERY = TimeUnit.SECONDS.toMillis(
			Integer.getInteger("codemix.validation.throttling.recovery.interval", 10));
			
	/**
	 * Single shared throttler; its state is the same for every caller.
	 */
	private final static ValidationQueueThrottler instance =
			new ValidationQueueThrottler();
	
	/**
	 * initialized flag which will hook as an API performance tracker listener
	 * when first information about queue size is requested
	 */
	private boolean initialized = false;
	
	/**
	 * this will contain the actual value from throttling. If value is less than
	 * 1, it is ignored since it signals no throttling
	 */
	private int throttledMax;
	
	/**
	 * time-stamp of the throttled value. Allows to keep track of elapsed time since this
	 * value was introduced.
	 */
	private long throttledSince;
	
	/**
	 * a boolean indicating if throttling is currently active. Used exclusively for logging
	 * various cases.
	 */
	private boolean throttlingActive;

	private ValidationQueueThrottler() {}
	
	public static ValidationQueueThrottler getInstance() {
		return instance;
	}
	
	/**
	 * Hooks once to the API performance tracker to latch for throttling notification.
	 */
	private void initialized() {
		initialized = true;
		APIPerformanceTracker.addListener(this);
	}

	@Override
	public int getQueueSize() {
		// The first call registers this as a performance listener. The flag is not synchronized.
		if (!initialized) initialized();
		// Values 1 to 4 mean throttled; -1 or an unset 0 means the default size of 5.
		if (throttledMax >= 1) {
			// do a quick check if enough time has passed to allow
			// throttling to back off
			synchronized (this) {
				// Each full interval raises the limit by one. Example with the 10 s default:
				// throttled to 2, 25 s later speedUp is 2, so the limit becomes 4. throttledSince
				// moves forward 20 s, and the leftover 5 s counts toward the next step.
				int speedUp = (int) ((System.currentTimeMillis() - throttledSince) / SPEED_UP_EVERY);
				if (speedUp > 0) {
					throttledMax += speedUp;
					throttledSince += speedUp * SPEED_UP_EVERY;
					// Reaching 5 ends throttling: the limit returns to the default.
					if (throttledMax >= 5) {
						throttledMax = -1;
						throttledSince = -1;
					} else {
						logThrottling();
						return throttledMax;
					}
				} else {
					logThrottling();
					return throttledMax;
				}
			}
		}

		if (throttlingActive) {
			throttlingActive = false;
			CodeUI.debug("Resuming regular queue size for CodeMix Validation");
		}
		
		// Default queue size when not throttled.
		return 5;
	}

	private void logThrottling() {
		if (!throttlingActive) {
			throttlingActive = true;
			CodeUI.debug("Reducing size of queue for CodeMix Validation due to detected slowdown in responsiveness");
		}
	}
	
	private synchronized void throttleTo(int newThrottle) {
		// Each new slow sample overwrites the limit, even upward (a 150 ms activation after a 1
		// sets it to 4), and restarts the recovery timer.
		throttledMax = newThrottle;
		throttledSince = System.currentTimeMillis();
	}

	@Override
	public void apiInvoked(String name, long elapsed) {
		// activation takes by far the longest and is thus
		// a perfect measure of throttling reference
		if ("engine.activateEditor".equals(name)) {
			// Slower activation gives a smaller limit: over 500 ms gives 1, over 300 gives 2, over
			// 200 gives 3, over 100 gives 4. 100 ms or less leaves the limit unchanged.
			if (elapsed > 500) {
				throttleTo(1);
			} else if (elapsed > 300) {
				throttleTo(2);
			} else if (elapsed > 200) {
				throttleTo(3);
			} else if (elapsed > 100) {
				throttleTo(4);
			}
		} else if ("engine.edit".equals(name)) {
			// edit normally takes close to 0 ms, but can also receive
			// a barrage of edits during paste. Thresholds are smaller here.
			if (elapsed > 100) {
				throttleTo(1);
			} else if (elapsed > 75) {
				throttleTo(2);
			} else if (elapsed > 50) {
				throttleTo(3);
			}
		}		
	}
}
