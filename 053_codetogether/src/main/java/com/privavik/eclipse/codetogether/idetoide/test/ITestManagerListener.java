/*
 * Callback that ClTestManager invokes from a pool worker, passing which kind of change happened.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

public interface ITestManagerListener {

	public void testsChanged(ChangeType changeType);
	
	public static enum ChangeType {
		TESTS_CHANGED, TESTS_ENQUEUED, TESTS_STARTED, TESTS_RESULTS
	}
}
