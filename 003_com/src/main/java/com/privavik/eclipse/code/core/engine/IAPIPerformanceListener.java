/*
 * Callback given the name and elapsed milliseconds of each call passed to
 * APIPerformanceTracker.trackInvoke, including out-of-range values.
 */
package com.privavik.eclipse.code.core.engine;

public interface IAPIPerformanceListener {
	public void apiInvoked(String apiName, long elapsed);
}
