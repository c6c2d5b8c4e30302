/*
 * Declares relative paths for preference toggles, preview-offer clicks, usage counters and state
 * flags, plus monitoring hooks and two static entry points that take such a path. Every method
 * body is empty, so monitoring, storing, setting a state or incrementing a counter has no effect.
 * Callers can pass any path, including ones not declared here.
 */
package com.privavik.eclipse.theming.ui.monitor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DevStyleThemeUsageMetricsProvider {

	
	/**
	 * The constants are public static but not final, so any class can reassign them; each Path is
	 * split on '/' into segments, giving three segments for this one.
	 */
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
	
	public static IPath PATH_DEVSTYLE_EDITOR_COLOR_STATE = new Path("devstyle/state/editorColor");
	
	public static IPath PATH_DEVSTYLE_WORKBENCH_COLOR_STATE = new Path("devstyle/state/workbenchColor");
	
	public static IPath PATH_DEVSTYLE_ICONS_COLOR_STATE = new Path("devstyle/state/iconsColor");
	
	public static IPath PATH_INSTALL_CODETOGETHER_FROM_DEVSTYLE_COUNT = new Path("devstyle/codetogether/install");
	
	public static IPath PATH_DISABLE_CODETOGETHER_NOTICES_COUNT = new Path("devstyle/codetogether/notices/disabled");
	
	
	/**
	 * startMonitoring, stopMonitoring and onDataStore accept any Object, including null, since
	 * their parameters are never read.
	 */
	public void startMonitoring(Object collector) {
	}

	public void stopMonitoring(Object collector) {
	}

	public void onDataStore(Object store) {
	}

	/**
	 * Neither the path nor the initial flag is read; the call returns at once.
	 */
	public static void setMetricsState(IPath statePath, boolean initialState) {
	}

	/**
	 * No counter is kept; the path is ignored, so repeated calls change nothing.
	 */
	public static void incrementMetricsCounter(IPath metricsPath) {
	}

	
}
