/*
 * Counts two terminal user actions, opening a new tab and changing the project selection, in a
 * client-side metrics collector. The monitoring framework passes collectors to startMonitoring and
 * stopMonitoring. Only a collector whose data target is CLIENT is kept, in a static field, so the
 * static counting methods can be called without a provider instance. While no client collector is
 * held, those methods return without counting.
 */
package com.privavik.eclipse.webclipse.terminal.monitor;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TerminalPlusMetricsProvider implements IMetricsProvider {

	public static IPath PATH_TERMINALPLUS = new Path("webclipse/terminalplus");
	public static IPath PATH_TERMINAL_NEWTAB_COUNT = new Path("newtab/count");	
	public static IPath PATH_TERMINAL_SELECTPROJECT_COUNT = new Path("selectproject/count");

	private static IMetricsCollector clientCollector;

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
			// Any CLIENT collector being stopped clears the field, even if a different CLIENT
			// collector was stored.
			clientCollector = null;
			break;
		}
	}

	@Override
	public void onDataStore(IMetricsCollector apiController) {

	}

	public static void terminalNewTabCreated() {
		if (clientCollector == null)
			return;
		// The full record key is "webclipse/terminalplus/newtab/count", and each call adds one to
		// it.
		clientCollector.getMetricsLongIntRecord(PATH_TERMINALPLUS.append(PATH_TERMINAL_NEWTAB_COUNT)).inc(1);
	}
	
	public static void terminalProjectSelectionChanged() {
		if (clientCollector == null)
			return;
		clientCollector.getMetricsLongIntRecord(PATH_TERMINALPLUS.append(PATH_TERMINAL_SELECTPROJECT_COUNT)).inc(1);
	}
}
