package com.privavik.eclipse.code.monitor.internal.collector.server;

/**
 * Hands an upload request from outside the monitor (the uninstall survey) to the running server
 * metrics collector. Nothing happens while no collector is monitoring.
 */
public class MetricsUploader {

	private static ServerMetricsCollector collector;

	static synchronized void setCollector(ServerMetricsCollector serverCollector) {
		collector = serverCollector;
	}

	/**
	 * Marks the usage data as coming from an uninstall and uploads it now.
	 */
	public static void uploadOnUninstall() {
		ServerMetricsCollector current;
		synchronized (MetricsUploader.class) {
			current = collector;
		}
		if (current != null) {
			current.uploadOnUninstall();
		}
	}
}
