package com.privavik.eclipse.code.core.performance;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The UI work report of the runnable monitor.
 */
public class UIRunnableMonitorTest {

	@Test
	public void keepsRunnablesWhoseNamesAndCountsAreEqual() {
		UIRunnableMonitor monitor = new UIRunnableMonitor();
		Object target = new Object();
		// two lambdas of one target: both are named after the target's class
		Runnable first = () -> target.hashCode();
		Runnable second = () -> target.toString();

		monitor.track(first, 5);
		monitor.track(second, 7);

		assertEquals(2, monitor.getUIWork().size());
	}
}
