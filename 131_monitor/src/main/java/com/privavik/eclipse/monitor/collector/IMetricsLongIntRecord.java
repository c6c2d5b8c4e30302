package com.privavik.eclipse.monitor.collector;

/**
 * Data recorder for the long integer data feeds.
 */
public interface IMetricsLongIntRecord extends IMetricsDataRecord {

	/**
	 * Returns the value held by this record.
	 * 
	 * @return the value
	 */
	long getValue();

	/**
	 * Sets the value held by this record.
	 * 
	 * @param d
	 *            the new value
	 */
	void setValue(long d);

	/**
	 * Increases the value in the record by specified number of points.
	 * 
	 * @param d
	 *            the amount to add
	 */
	void inc(long d);

	/**
	 * Decreases the value in the record by specified number of points.
	 * 
	 * @param d
	 *            the amount to subtract
	 */
	void dec(long d);
}
