/*
 * Callback for points being used and for a day being consumed.
 */
package com.privavik.eclipse.code;

public interface IPointsListener {

	void pointsUsed(int currentPoints, long lastUseInMS);
	void dayConsumed(int numPoints);
	
}
