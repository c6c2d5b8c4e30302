/*
 * Reports a CodeTogether install to the Eclipse Marketplace at most once, using a boolean flag
 * kept in both the configuration and instance preference scopes. The flags are written before the
 * report is sent, so a failed report is not retried. When the codetogether.report.debug system
 * property is set, the code only writes log lines and sends no report.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.epp.internal.mpc.core.model.Node;
import org.eclipse.epp.mpc.core.service.IMarketplaceService;
import org.eclipse.epp.mpc.core.service.ServiceHelper;

public class TrackCodeTogetherInstalls {
	private final static String REPORTED_FLAG = "reported.codetogether";
	private final static boolean DEBUG_MODE = Boolean
			.getBoolean("codetogether.report.debug");

	public static void trackCodeTogetherInstall() {
		if (DEBUG_MODE) {
			CodeTogetherCore.log("[DEBUG][INSTALL] Detected CodeTogether install");
		}
		if (alreadyReported(ConfigurationScope.INSTANCE)
				|| alreadyReported(InstanceScope.INSTANCE)) {
			if (DEBUG_MODE) {
				CodeTogetherCore
						.log("[DEBUG][INSTALL] CodeTogether install already reported");
			}
			return;
		}
		// The flag goes into both scopes, and either scope alone is enough to mark the install as
		// reported.
		storeReportedFlag(ConfigurationScope.INSTANCE);
		storeReportedFlag(InstanceScope.INSTANCE);
		if (DEBUG_MODE) {
			CodeTogetherCore
					.log("[DEBUG][INSTALL] Reporting CodeTogether install");
			return;
		}
		// Runs on a background thread: it fetches the marketplace node, waits 60 to 95 seconds,
		// then reports. If fetching throws, the wait is skipped and the report is still attempted;
		// every error is swallowed.
		new Thread(() -> {
			Node node = new Node();
			node.setUrl("http://marketplace.eclipse.org/content/codetogether");
			IMarketplaceService marketplaceService = ServiceHelper
					.getMarketplaceServiceLocator().getDefaultMarketplaceService();
			try {
				marketplaceService.getNode(node, new NullProgressMonitor());
				// wait a random delay before reporting the install
				Thread.sleep(60000 + (int) (Math.random() * 35000));
			} catch (Exception e) {
			}
			try {
				marketplaceService.reportInstallSuccess(node,
						new NullProgressMonitor());
			} catch (Exception e) {
			}
		}).start();
	}

	private static boolean alreadyReported(IScopeContext context) {
		IEclipsePreferences prefs = context
				.getNode("com.privavik.eclipse.codetogether.ui");
		return prefs.getBoolean(REPORTED_FLAG, false);
	}

	private static void storeReportedFlag(IScopeContext context) {
		IEclipsePreferences prefs = context
				.getNode("com.privavik.eclipse.codetogether.ui");
		prefs.putBoolean(REPORTED_FLAG, true);
		try {
			// A failed flush is ignored, so the flag may then exist only in memory.
			prefs.flush();
		} catch (Exception e) {
			// ignore
		}
	}

}
