package com.privavik.eclipse.code.monitor.collector;

/**
 * Target to which collected metrics data belongs
 */
public enum DataTarget {

	SERVER,
	/**
	 * Only CLIENT collectors turn on command counting in AbstractCommandsMetricsProvider.
	 */
	CLIENT;

}
