package com.privavik.eclipse.monitor.internal;

import com.privavik.eclipse.core.IPointsListener;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.monitor.internal.collector.server.ServerMetricsCollector;

/**
 * Utility class which provides some methods for metrics data manipulations.
 */
public class MetricsUtil {
	/**
	 * Add listener for points used.
	 * 
	 * @param collector
	 *            The collector that collect metrics
	 */
	public static void addPointsListener(final ServerMetricsCollector collector) {
		// Every report at or above 1000 points triggers the call; the collector decides whether an
		// upload is due.
		LicenseUtil.addPointsListener(new IPointsListener() {

			@Override
			public void pointsUsed(int month, final long totalPointsUsed) {
				if (totalPointsUsed >= 1000)
					collector.uploadProCoderPointsIfNeeded();
			}

			@Override
			public void dayConsumed(int currDay) {
				// nothing
			};
		});
	}
}
