package com.privavik.eclipse.meexplorer.monitor;

/**
 * Usage count of the breadcrumb: how many elements were opened from it in this session. The usage
 * collector that would send it (131_monitor) is not part of this build, so the count stays here.
 */
public class BreadCrumbUsageMetricsProvider {

	private static int filesOpenedFromBreadCrumb;

	private BreadCrumbUsageMetricsProvider() {
	}

	public static synchronized void fileOpenedfromBC() {
		filesOpenedFromBreadCrumb++;
	}
}
