/*
 * Counts Slack snippet activity for the monitoring framework. The nested provider keeps the
 * collector for the CLIENT data target in a static field between startMonitoring and
 * stopMonitoring, and the static helpers write to that collector under the webclipse/slack path.
 * Calls made before monitoring starts, after it stops, or for other targets are dropped because
 * the field is null.
 */
package com.privavik.eclipse.webclipse.slack.monitor;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SlackUsageMetricsProvider {
	public static IPath PATH_SLACK = new Path("webclipse/slack");
	public static IPath PATH_TOKEN_SPECIFIED_STATE = new Path("tokenSpecified");
	public static IPath PATH_SHARE_COUNT = new Path("shareCount");
	public static IPath PATH_RECEIVED_COUNT = new Path("receivedCount");

	public static class Provider implements IMetricsProvider {

		/**
		 * Static so the outer static helpers can reach it without a provider instance; only a
		 * CLIENT collector is ever stored here.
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
		public void stopMonitoring(IMetricsCollector collector) {
			switch (collector.getDataTarget()) {
			case CLIENT:
				clientCollector = null;
				break;
			default:
				break;
			}
		}

        @Override
		public void onDataStore(IMetricsCollector collector) {
		}



	}

	public static void snippetReceived() {
		// Any Throwable from the collector is swallowed, so a metrics failure never reaches the
		// sharing code that called this.
		try {
			if (Provider.clientCollector != null) {
				Provider.clientCollector.getMetricsLongIntRecord(PATH_SLACK.append(PATH_RECEIVED_COUNT)).inc(1);
			}
		} catch (Throwable t) {

		}
	}

	public static void snippetShared() {
		try {
			if (Provider.clientCollector != null) {
				Provider.clientCollector.getMetricsLongIntRecord(PATH_SLACK.append(PATH_SHARE_COUNT)).inc(1);
			}
		} catch (Throwable t) {

		}
	}

	public static void tokenSpecified(boolean state) {
		try {
			if (Provider.clientCollector != null) {
				// Stored as a value rather than a counter: 1 when a token is set, 0 otherwise.
				Provider.clientCollector.getMetricsLongIntRecord(PATH_SLACK.append(PATH_TOKEN_SPECIFIED_STATE)).setValue(state?1:0);
			}
		} catch (Throwable t) {

		}
	}

}
