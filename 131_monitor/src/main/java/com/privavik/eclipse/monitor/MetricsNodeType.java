package com.privavik.eclipse.monitor;

/**
 * The type of the node within the metrics tree.
 */
public enum MetricsNodeType {
	/**
	 * the node contains other levels of metrics data
	 */
	CONTAINER,
	/**
	 * the node carries the data in the leaf node
	 */
	DATA
}
