package com.privavik.eclipse.code.monitor.collector;

public interface IMetricsProvider {

	/**
	 * Receives each collector; AbstractCommandsMetricsProvider keeps only the CLIENT one.
	 */
	void startMonitoring(IMetricsCollector collector);

	void stopMonitoring(IMetricsCollector collector);

	/**
	 * Called before metrics data is stored, so that the provider can add
	 * extra data.
	 * 
	 * @param collector
	 */
	void onDataStore(IMetricsCollector collector);

}
