package com.privavik.eclipse.monitor.collector;

/**
 * Provides metrics data to a metrics collector. A provider is started and
 * stopped for a given collector and is informed before the collected data is
 * stored.
 */
public interface IMetricsProvider {

	/**
	 * This method is called when the manager wishes to define whether the
	 * monitor should monitor anything and where the data collected is going to
	 * go (SERVER or CLIENT).
	 * 
	 * @param collector
	 *            the collector to record data with
	 */
	void startMonitoring(IMetricsCollector collector);

	/**
	 * Stops monitoring on the collector given.
	 * 
	 * @see #startMonitoring(IMetricsCollector)
	 */
	void stopMonitoring(IMetricsCollector collector);

	/**
	 * Informs the data collected is going to be stored. In this method you can
	 * record any extra data you need to gather.
	 * 
	 * @param collector
	 *            the collector being saved
	 */
	void onDataStore(IMetricsCollector collector);
}
