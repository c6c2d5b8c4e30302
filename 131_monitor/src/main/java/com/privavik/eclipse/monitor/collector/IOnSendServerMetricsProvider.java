package com.privavik.eclipse.monitor.collector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The interface of a single server metrics provider.
 */
public interface IOnSendServerMetricsProvider {

	/**
	 * The interface of a server metrics collector.
	 */
	public interface IOnSendServerMetricsCollector {

		/**
		 * Increments a specific data feed on the server metrics tree by a given
		 * longint value.
		 * 
		 * @param serverPath
		 *            the server metrics tree path
		 * @param value
		 *            the increment value
		 */
		void inc(IPath serverPath, long value);
	}

	/**
	 * Supplies metrics from this provider when the server data is being sent,
	 * using the given collector. The interface allows for simple LONG INT data
	 * only.
	 * 
	 * @param collector
	 *            the collector of this (server side) metrics
	 * @param project
	 *            selected project for which metrics should be collected
	 * @param days
	 *            the number of days to use for computing the metrics
	 */
	public void provideMetrics(IOnSendServerMetricsCollector collector, IProject project, long days);
}
