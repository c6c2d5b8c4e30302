/*
 * Holds dashboard constants; CAPABILTIES_EXT_ID names the extension point from which
 * CapabilityCompositeController reads capability entries.
 */
package com.privavik.eclipse.webclipse.dashboard;

public class WebclipseDashboardConstants {
	
	public static final int PRO_CODER_LIMIT = 1000;
	public static final int METRICS_UPDATE_INTERVAL = 60000;
	public static final String CAPABILTIES_EXT_ID = "com.privavik.eclipse.dashboard.common.capabilities";
}
