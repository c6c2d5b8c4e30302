/*
 * Records Slack feature usage as numeric metrics under the path codemix/slack, for example
 * codemix/slack/shareCount. The static methods write through the client-side collector that the
 * nested Provider stores when monitoring starts for the CLIENT target and clears when it stops, so
 * calls made outside that window do nothing. Every Throwable is swallowed, so recording a metric
 * never interrupts the caller.
 */
package com.privavik.eclipse.code.slack.monitor;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SlackUsageMetricsProvider {

	public static IPath PATH_SLACK = new Path("codemix/slack");
	
	/**
	 * Holds 1 or 0 rather than a count; each tokenSpecified call overwrites it.
	 */
	public static IPath PATH_TOKEN_SPECIFIED_STATE = new Path("tokenSpecified"); //1 specified, 0 not specified

	public static IPath PATH_SHARE_COUNT = new Path("shareCount");
	
	public static IPath PATH_RECEIVED_COUNT = new Path("receivedCount");
	
	public static void snippetReceived() {
		try {
			if ( Provider.clientCollector != null ) {
				// Each received snippet adds one to the stored counter.
				Provider.clientCollector.getMetricsLongIntRecord(PATH_SLACK.append(PATH_RECEIVED_COUNT)).inc(1L);
			}
		} catch (Throwable e) {
			//errors are ignored
		}
	}

	public static void snippetShared() {
		try {
			if ( Provider.clientCollector != null ) {
				Provider.clientCollector.getMetricsLongIntRecord(PATH_SLACK.append(PATH_SHARE_COUNT)).inc(1L);
			}
		} catch (Throwable e) {
			//errors are ignored
		}
	}

	public static void tokenSpecified(boolean value) {
		try {
			if ( Provider.clientCollector != null ) {
				Provider.clientCollector.getMetricsLongIntRecord(PATH_SLACK.append(PATH_TOKEN_SPECIFIED_STATE)).setValue(value ? 1 : 0);
			}
		} catch (Throwable e) {
			//errors are ignored
		}
	}

	public static class Provider implements IMetricsProvider {

		/**
		 * Read by the static recording methods; collectors for other data targets never replace
		 * it.
		 */
		private static IMetricsCollector clientCollector;
		
		@Override
		public void startMonitoring(IMetricsCollector collector) {
			switch (collector.getDataTarget()) {
			case CLIENT:
				clientCollector = collector;
				break;
			default:
				break;
			}
		}

		@Override
		public void onDataStore(IMetricsCollector collector) {
			//intentionally empty
		}

		@Override
		public void stopMonitoring(IMetricsCollector collector) {
			switch (collector.getDataTarget()) {
			case CLIENT:
				clientCollector = null;
				break;
			default:
				break;
			}
		}
	}
}
