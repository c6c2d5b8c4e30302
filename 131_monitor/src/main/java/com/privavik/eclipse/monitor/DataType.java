package com.privavik.eclipse.monitor;

/**
 * Data types for the values stored in the IMetricsData metrics tree nodes.
 */
public enum DataType {
	/**
	 * the data feed holds a string value
	 */
	STRING,
	/**
	 * the data feed holds a long integer value
	 */
	LONG_INT,
	/**
	 * the data feed holds a boolean value
	 */
	BOOLEAN
}
