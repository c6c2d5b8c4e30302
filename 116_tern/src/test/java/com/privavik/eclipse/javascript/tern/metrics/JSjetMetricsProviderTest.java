package com.privavik.eclipse.javascript.tern.metrics;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider.JSjetAction;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class JSjetMetricsProviderTest {

	private static MetricsCollector collector(DataTarget target) {
		MetricsCollector collector = new MetricsCollector(target) {
		};
		collector.addMetricsProvider(new JSjetMetricsProvider());
		return collector;
	}

	@Test
	public void actionsAreCountedUnderTheirPathWhileAClientCollectorMonitors() {
		MetricsCollector client = collector(DataTarget.CLIENT);
		client.startMonitoring();
		try {
			JSjetMetricsProvider.record(JSjetAction.GO_TO_DEF$INVOKE);
			JSjetMetricsProvider.record(JSjetAction.GO_TO_DEF$INVOKE);
			JSjetMetricsProvider.record(JSjetAction.CALL_HIERARCHY$OPEN);
			assertEquals(2, client.getMetricsLongIntRecord(new Path("webclipse/jsjet/go-to-def/invoke")).getValue());
			assertEquals(1, client.getMetricsLongIntRecord(new Path("webclipse/jsjet/call-hierarchy/open")).getValue());
		} finally {
			client.stopMonitoring();
		}
	}

	@Test
	public void serverCollectorsAndStoppedCollectorsReceiveNothing() {
		MetricsCollector server = collector(DataTarget.SERVER);
		server.startMonitoring();
		try {
			JSjetMetricsProvider.record(JSjetAction.SEARCH$INVOKE);
			assertEquals(0, server.getMetricsLongIntRecord(new Path("webclipse/jsjet/search/invoke")).getValue());
		} finally {
			server.stopMonitoring();
		}

		MetricsCollector client = collector(DataTarget.CLIENT);
		client.startMonitoring();
		client.stopMonitoring();
		// Dropped silently (no collector to fail on) once the client collector has stopped.
		JSjetMetricsProvider.record(JSjetAction.SEARCH$INVOKE);
	}
}
