package com.privavik.eclipse.core;

/**
 * Point usage tracking listener.
 */
public interface IPointsListener {

	/**
	 * Records points for activity
	 * @param amount the points
	 * @param timestamp timestamp
	 */
	public abstract void pointsUsed(int amount, long timestamp);

	/**
	 * Called when days are consumed
	 */
	public abstract void dayConsumed(int timeConsumed);

}
