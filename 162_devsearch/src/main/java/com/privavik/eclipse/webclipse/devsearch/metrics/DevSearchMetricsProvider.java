/*
 * Counts searches for usage metrics. The monitoring framework passes collectors in through
 * startMonitoring and stopMonitoring, and only a collector whose data target is CLIENT is kept, in
 * a static field shared by all instances. recordSearch increments the long counter at
 * webclipse/devsearch/searchCount while such a collector is held, and does nothing otherwise.
 */
package com.privavik.eclipse.webclipse.devsearch.metrics;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DevSearchMetricsProvider implements IMetricsProvider {

	private static IMetricsCollector clientCollector;

	private static IPath DEVSEARCH_PATH = new Path("webclipse/devsearch");
	private static IPath SEARCH_COUNT_PATH = DEVSEARCH_PATH.append("searchCount");

	@Override
	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = collector;
			break;
		}
	}

	@Override
	public void onDataStore(IMetricsCollector collector) {
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = null;
			break;
		}
	}

	public static void recordSearch() {
		if (clientCollector != null) {
			clientCollector.getMetricsLongIntRecord(SEARCH_COUNT_PATH).inc(1L);
		}
	}
	
}
