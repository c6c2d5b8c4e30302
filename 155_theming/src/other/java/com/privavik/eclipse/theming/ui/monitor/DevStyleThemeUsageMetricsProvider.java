/*
 * Defines the metric paths for counting and recording theming settings, and writes to them in two
 * ways. The static helpers setMetricsState and incrementMetricsCounter write to a CLIENT collector
 * held in a static field between startMonitoring and stopMonitoring; when no collector is held,
 * the write is dropped. onDataStore acts only for a SERVER collector: it marks the plugin enabled
 * and stores the current editor theme, workbench color and icon mode as flag records.
 */
package com.privavik.eclipse.theming.ui.monitor;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DevStyleThemeUsageMetricsProvider implements IMetricsProvider {

	/**
	 * Static, so the static helpers can reach it without an instance; it is null outside a
	 * monitoring window.
	 */
	private static IMetricsCollector clientCollector;
	
	public static IPath PATH_ENABLE_DEVSTYLE_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/enableDevStyle");
	public static IPath PATH_DISABLE_DEVSTYLE_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/disableDevStyle");
	public static IPath PATH_PREVIEWOFFER_ENABLE_DEVSTYLE_CLICKED = new Path("devstyle/previewOffer/enableDevStyle");
	public static IPath PATH_PREVIEWOFFER_DONT_TRY_CLICKED = new Path("devstyle/previewOffer/dontTry");
	
	public static IPath PATH_ENABLE_STARTUP_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/enableStartup");
	public static IPath PATH_DISABLE_STARTUP_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/disableStartup");
	
	public static IPath PATH_ENABLE_DEVSTYLE_COUNT = new Path("devstyle/enableDevStyle");
	public static IPath PATH_DISABLE_DEVSTYLE_COUNT = new Path("devstyle/disableDevStyle");
	public static IPath PATH_ENABLE_STARTUP_COUNT = new Path("devstyle/enableStartup");
	public static IPath PATH_DISABLE_STARTUP_COUNT = new Path("devstyle/disableStartup");
	
	public static IPath PATH_DISABLEDEVSTYLE_REASON_NOTWORKING_COUNT = new Path("devstyle/preferences/notWorking");
	public static IPath PATH_DISABLEDEVSTYLE_REASON_PREFEROLD_DD_COUNT = new Path("devstyle/preferences/preferOldDD");
	public static IPath PATH_DISABLEDEVSTYLE_REASON_DONTLIKESTARTUP_COUNT = new Path("devstyle/preferences/dontLikeStartup");

	public static IPath PATH_ENABLE_BREADCRUMB_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/enableBreadcrumb");
	public static IPath PATH_DISABLE_BREADCRUMB_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/disableBreadcrumb");
	public static IPath PATH_ENABLE_INLINE_SEARCH_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/enableInlineSearch");
	public static IPath PATH_DISABLE_INLINE_SEARCH_FROM_PREFERENCES_COUNT = new Path("devstyle/preferences/disableInlineSearch");
	public static IPath PATH_DEVSTYLE_THEME_USED = new Path("devstyle/theme");
	public static IPath PATH_DEVSTYLE_STATE = new Path("devstyle/state/enabled");
	public static IPath PATH_DEVSTYLE_DISABLED_STATE = new Path("devstyle/state/disabled");
	/**
	 * These three state prefixes each get one extra segment per current value in onDataStore.
	 */
	public static IPath PATH_DEVSTYLE_EDITOR_COLOR_STATE = new Path("devstyle/state/editorColor");
	public static IPath PATH_DEVSTYLE_WORKBENCH_COLOR_STATE = new Path("devstyle/state/workbenchColor");
	public static IPath PATH_DEVSTYLE_ICONS_COLOR_STATE = new Path("devstyle/state/iconsColor");

	public static IPath PATH_INSTALL_CODETOGETHER_FROM_DEVSTYLE_COUNT = new Path("devstyle/codetogether/install");
	public static IPath PATH_DISABLE_CODETOGETHER_NOTICES_COUNT = new Path("devstyle/codetogether/notices/disabled");
	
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
		// A CLIENT collector gets nothing here; its values come only from the static helpers.
		if (collector.getDataTarget() == DataTarget.SERVER) {
			IMetricsLongIntRecord record = collector.getMetricsLongIntRecord(PATH_DEVSTYLE_STATE);
			// Each SERVER store writes 1 here without reading any setting.
			record.setValue(1);
			
			// entering current used themes
			String theme = ThemingConfigurationService.getInstance().getEditorColorTheme();
			// A null value skips its record, because there is no name to append.
			if (theme != null) {
				// Each run of whitespace becomes one underscore, so "Dark  Gray Theme" becomes
				// "Dark_Gray_Theme" and the key is devstyle/state/editorColor/Dark_Gray_Theme; a
				// slash in the name would add more path segments.
				record = collector.getMetricsLongIntRecord(PATH_DEVSTYLE_EDITOR_COLOR_STATE.append(theme.replaceAll("\\s+", "_")));
				record.setValue(1);
			}
			
			IWorkbenchColor wbColor = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme();
			if (wbColor != null) {
				// The workbench color must return a non-null name, because replaceAll is called on
				// it directly.
				record = collector.getMetricsLongIntRecord(PATH_DEVSTYLE_WORKBENCH_COLOR_STATE.append(wbColor.getName().replaceAll("\\s+", "_")));
				record.setValue(1);
			}

			String iconColors = ThemingConfigurationService.getInstance().getIconColorMode();
			if (iconColors != null) {
				record = collector.getMetricsLongIntRecord(PATH_DEVSTYLE_ICONS_COLOR_STATE.append(iconColors.replaceAll("\\s+", "_")));
				record.setValue(1);
			}
		}		
	}
	
	/**
	 * Stores 1 for true and 0 for false, overwriting any earlier value at that path; it does
	 * nothing while no CLIENT collector is held.
	 */
	public static void setMetricsState(IPath metricPath, boolean state) {
		if (clientCollector != null) {
			clientCollector.getMetricsLongIntRecord(metricPath).setValue(state ? 1 : 0);
		}
	}

	/**
	 * Adds one to the record at the path on each call, so repeated calls add up; it does nothing
	 * while no CLIENT collector is held.
	 */
	public static void incrementMetricsCounter(IPath metricPath) {
		if (clientCollector != null) {
			clientCollector.getMetricsLongIntRecord(metricPath).inc(1);
		}
	}
	
}
