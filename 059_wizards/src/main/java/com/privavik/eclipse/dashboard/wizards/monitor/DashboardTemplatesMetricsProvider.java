/*
 * Counts template uses for client metrics. startMonitoring keeps a CLIENT-target collector in a
 * static field, and stopMonitoring clears it. The static record method adds one to a per-template
 * counter only while such a collector is held. SERVER collectors are ignored.
 */
package com.privavik.eclipse.dashboard.wizards.monitor;

import com.privavik.eclipse.dashboard.templates.model.Template;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DashboardTemplatesMetricsProvider implements IMetricsProvider {
	private static IMetricsCollector clientCollector;

	private static IPath PATH_TEMPLATES = new Path("webclipse/templates/installCount/");

	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = collector;
			break;
		case SERVER:
			break;
		}
	}

	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = null;
			break;
		case SERVER:
			break;
		}
	}

	public static void record(Template template) {
		if (clientCollector != null) {
			// The counter path is the base path with the template key appended, so each key gets
			// its own count.
			clientCollector.getMetricsLongIntRecord(PATH_TEMPLATES.append(template.getKey())).inc(1L);
		}
	}

	public void onDataStore(IMetricsCollector collector) {
	}
}
