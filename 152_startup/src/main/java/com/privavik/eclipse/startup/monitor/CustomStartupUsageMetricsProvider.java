/*
 * Counts startup-screen usage events under fixed metric paths. While a CLIENT-target collector is
 * registered, counts go straight to it. Before one is registered, or after it stops, counts build
 * up in a static map keyed by portable path string, which startMonitoring replays into the
 * collector and then drops. Every read and write of the collector and the cache is synchronized on
 * the class, so incrementMetricsCounter can be called from any thread. SERVER-target collectors
 * leave this state untouched.
 */
package com.privavik.eclipse.startup.monitor;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CustomStartupUsageMetricsProvider implements IMetricsProvider {

	/**
	 * Set only while a CLIENT collector is monitoring; null sends incrementMetricsCounter to the
	 * caching branch.
	 */
	private static IMetricsCollector clientCollector;

	public static IPath PATH_ENABLE_STARTUP_COUNT = new Path(
			"devstyle/enableStartup");

	public static IPath PATH_DISABLE_STARTUP_COUNT = new Path(
			"devstyle/disableStartup");

	public static IPath PATH_DISABLE_STARTUP_FROM_STARTUPDIALOG_COUNT = new Path(
			"devstyle/startup/disableStartup");

	public static IPath PATH_STARTUP_LAUNCH_COUNT = new Path(
			"devstyle/startup/launchCount");

	public static IPath PATH_STARTUP_LAUNCH_FROM_LAUNCHTAB_COUNT = new Path(
			"devstyle/startup/launch/launchTab");

	public static IPath PATH_STARTUP_LAUNCH_FROM_WORKSPACETAB_COUNT = new Path(
			"devstyle/startup/launch/workspaceTab");

	public static IPath PATH_STARTUP_LAUNCH_FROM_FILESTAB_COUNT = new Path(
			"devstyle/startup/launch/filesTab");

	public static IPath PATH_STARTUP_LAUNCH_FROM_GITCLONE_COUNT = new Path(
			"devstyle/startup/launch/gitClone");

	public static IPath PATH_STARTUP_LAUNCH_FROM_IMPORTPROJECT_COUNT = new Path(
			"devstyle/startup/launch/importProject");

	public static IPath PATH_STARTUP_HOWTO_LINK_CLICK_COUNT = new Path(
			"devstyle/startup/howto/linkClicked");

	public static IPath PATH_ENABLE_BREADCRUMB_FROM_STARTUP_COUNT = new Path(
			"devstyle/startup/enableBreadcrumb");

	public static IPath PATH_DISABLE_BREADCRUMB_FROM_STARTUP_COUNT = new Path(
			"devstyle/startup/disableBreadcrumb");
	
	public static IPath PATH_ENABLE_INLINE_SEARCH_FROM_STARTUP_COUNT = new Path(
			"devstyle/startup/enableInlineSearch");

	public static IPath PATH_DISABLE_INLINE_SEARCH_FROM_STARTUP_COUNT = new Path(
			"devstyle/startup/disableInlineSearch");
	
	public static IPath PATH_DEVSTYLE_THEME_USED = new Path(
			"devstyle/theme");

	/**
	 * Pending counts keyed by IPath.toPortableString(). It is null while a client collector is
	 * registered, because counts then go to the collector instead.
	 */
	private static Map<String, Integer> metricsCache = new HashMap<String, Integer>();

	@Override
	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			synchronized (CustomStartupUsageMetricsProvider.class) {
				clientCollector = collector;
				for (Map.Entry<String, Integer> entry : metricsCache
						.entrySet()) {
					// Replays each cached count in a single inc call, so three cached clicks on
					// one path become inc(3).
					clientCollector.getMetricsLongIntRecord(
							new Path(entry.getKey())).inc(entry.getValue());
				}
				metricsCache = null;
			}
			break;
		case SERVER:
			break;
		}
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			synchronized (CustomStartupUsageMetricsProvider.class) {
				clientCollector = null;
				// A fresh map, so counts made after monitoring stops are kept for the next client
				// collector.
				metricsCache = new HashMap<>();
			}
			break;
		case SERVER:
			break;
		}
	}

	@Override
	public void onDataStore(IMetricsCollector provider) {

	}

	public static void incrementMetricsCounter(IPath metricPath) {
		synchronized (CustomStartupUsageMetricsProvider.class) {
			if (clientCollector != null) {
				clientCollector.getMetricsLongIntRecord(metricPath).inc(1);
			} else {
				String path = metricPath.toPortableString();
				Integer val = metricsCache.get(path);
				// The first hit on a path stores 1 and each later hit adds one, so three calls
				// leave 3.
				if (val == null) {
					metricsCache.put(path, 1);
				} else {
					metricsCache.put(path, val + 1);
				}
			}
		}
	}

}
