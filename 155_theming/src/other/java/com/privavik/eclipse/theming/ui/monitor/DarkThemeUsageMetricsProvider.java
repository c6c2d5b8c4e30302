/*
 * Records whether the dark theme is active in the client-side metrics collector. startMonitoring
 * keeps that collector in a static field and stopMonitoring clears it. themeChanged is static and
 * writes 1 or 0 only between those two calls; at any other time the value is dropped.
 */
package com.privavik.eclipse.theming.ui.monitor;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DarkThemeUsageMetricsProvider implements IMetricsProvider {

	/**
	 * Shared by all instances and holds only a CLIENT-target collector, so the static themeChanged
	 * can reach it.
	 */
	private static IMetricsCollector clientCollector;
	
	public static IPath PATH_DARKTHEMEACTIVE_STATE = new Path("misc/darkTheme/active");
	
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
		// nothing
	}

	public static void themeChanged(boolean isDarkTheme) {
		if (clientCollector != null) {
			clientCollector.getMetricsLongIntRecord(PATH_DARKTHEMEACTIVE_STATE).setValue(isDarkTheme ? 1 : 0);
		}
	}
		
}
