package com.privavik.eclipse.startup.monitor;

import static com.privavik.eclipse.startup.monitor.CustomStartupUsageMetricsProvider.PATH_STARTUP_LAUNCH_COUNT;
import static com.privavik.eclipse.startup.monitor.CustomStartupUsageMetricsProvider.PATH_STARTUP_LAUNCH_FROM_GITCLONE_COUNT;
import static com.privavik.eclipse.startup.monitor.CustomStartupUsageMetricsProvider.incrementMetricsCounter;
import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;

import org.junit.Test;

/** The startup dialog's usage counts: buffered until the client collector starts, then counted there. */
public class CustomStartupUsageMetricsProviderTest {

	@Test
	public void countsMadeBeforeTheClientCollectorAreReplayedIntoItAndKeptAcrossAStop() {
		incrementMetricsCounter(PATH_STARTUP_LAUNCH_FROM_GITCLONE_COUNT);
		incrementMetricsCounter(PATH_STARTUP_LAUNCH_FROM_GITCLONE_COUNT);
		incrementMetricsCounter(PATH_STARTUP_LAUNCH_COUNT);

		MetricsCollector collector = new MetricsCollector(DataTarget.CLIENT) {
		};
		collector.addMetricsProvider(new CustomStartupUsageMetricsProvider());
		collector.startMonitoring();
		assertEquals(2, collector.getMetricsLongIntRecord(PATH_STARTUP_LAUNCH_FROM_GITCLONE_COUNT).getValue());
		assertEquals(1, collector.getMetricsLongIntRecord(PATH_STARTUP_LAUNCH_COUNT).getValue());
		incrementMetricsCounter(PATH_STARTUP_LAUNCH_COUNT);
		assertEquals(2, collector.getMetricsLongIntRecord(PATH_STARTUP_LAUNCH_COUNT).getValue());
		collector.stopMonitoring();

		// after the stop the counts are buffered again, for the next client collector
		incrementMetricsCounter(PATH_STARTUP_LAUNCH_COUNT);
		MetricsCollector next = new MetricsCollector(DataTarget.CLIENT) {
		};
		next.addMetricsProvider(new CustomStartupUsageMetricsProvider());
		next.startMonitoring();
		assertEquals(1, next.getMetricsLongIntRecord(PATH_STARTUP_LAUNCH_COUNT).getValue());
		next.stopMonitoring();
	}
}
