/*
 * Exposes a path for the dark-theme active state alongside monitoring, data-store and theme-change
 * hooks; none of these methods has a body, so calling them has no effect.
 */
package com.privavik.eclipse.theming.ui.monitor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DarkThemeUsageMetricsProvider {

	
	public static IPath PATH_DARKTHEMEACTIVE_STATE = new Path("misc/darkTheme/active");
	
		public DarkThemeUsageMetricsProvider() {
	}
	
	public void startMonitoring(Object collector) {
	}
	
	public void stopMonitoring(Object collector) {
	}

	public void onDataStore(Object store) {
	}

	public static void themeChanged(boolean activatedDevStyle) {
	}

	
}
