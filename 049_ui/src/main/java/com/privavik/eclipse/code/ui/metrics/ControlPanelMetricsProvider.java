/*
 * Counts control-panel actions in the client metrics collector. The metrics framework hands
 * collectors to startMonitoring and stopMonitoring, and only the CLIENT-target collector is kept,
 * in a static field. The static record method then increments a counter under codemix/controlpanel
 * for the given action id while such a collector is held.
 */
package com.privavik.eclipse.code.ui.metrics;

import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ControlPanelMetricsProvider implements IMetricsProvider {

	private static IMetricsCollector clientCollector;
	private static IPath CONTROL_PANEL_PATH = new Path( "codemix/controlpanel" );

	@Override
	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = collector;
			break;
		}
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = null;
			break;
		}
	}

	@Override
	public void onDataStore(IMetricsCollector collector) {
	}
	
	
	/**
	 * Does nothing when no client collector is held, and an exception from the lookup or the
	 * increment is swallowed so it does not reach the caller. Example: record("open") increments
	 * the record at codemix/controlpanel/open.
	 */
	public static void record(String actionId) {
		if (clientCollector != null) {
			try {
				clientCollector.getMetricsLongIntRecord(CONTROL_PANEL_PATH.append(actionId)).inc(1);
			}
			catch (Exception e) {
				//ignore
			}
		}
	}

}
