/*
 * Reports to the Eclipse Marketplace service, from background threads, that the product or an
 * extension pack was installed. The product report runs once per installation: a flag under the
 * plugin's preference node is checked in configuration scope, then written to both configuration
 * and instance scope before the report goes out. Pack reports keep no flag and run on every call.
 * When the debug system property is set, both paths only log and send nothing, but the product
 * path still writes the flag.
 */
package com.privavik.eclipse.code.core.extensions;

import com.privavik.eclipse.code.core.CodeCore;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.epp.internal.mpc.core.model.Node;
import org.eclipse.epp.mpc.core.service.IMarketplaceService;
import org.eclipse.epp.mpc.core.service.ServiceHelper;

public class TrackCodeMixInstalls {

	private static final String REPORTED_FLAG = "reported.codemix";
	/**
	 * Read once, when the class loads. Boolean.getBoolean yields true only when the system
	 * property's text is "true", case ignored.
	 */
	private static final boolean DEBUG_MODE = Boolean.getBoolean("codemix.report.debug");

	public static void trackCodeMixInstall() {
		if (DEBUG_MODE)
			CodeCore.getDefault().log("[DEBUG][INSTALL] Detected CodeMix install");
		// Only configuration scope is read. The instance scope copy is written but never checked
		// here.
		if (alreadyReported(ConfigurationScope.INSTANCE)) {
			if (DEBUG_MODE)
				CodeCore.getDefault().log("[DEBUG][INSTALL] CodeMix install already reported");
		} else {
			// The flag is stored before the thread starts, so a report that fails is not retried
			// on a later call.
			storeReportedFlag(ConfigurationScope.INSTANCE);
			storeReportedFlag(InstanceScope.INSTANCE);
			if (DEBUG_MODE)
				CodeCore.getDefault().log("[DEBUG][INSTALL] Reporting CodeMix install");
			else {
				// The thread first resolves the marketplace node for the listing URL, then sleeps
				// 60000 ms plus up to 35000 ms, so between 60 and 95 seconds, before reporting.
				// Errors in the first try block are swallowed, so a failed lookup or an
				// interrupted sleep still goes on to the report attempt.
				new Thread(() -> {
					Node node = new Node();
					node.setUrl("http://marketplace.eclipse.org/content/codemix-3");
					IMarketplaceService marketplaceService = ServiceHelper.getMarketplaceServiceLocator()
							.getDefaultMarketplaceService();
					// first obtain the node
					try {
						marketplaceService.getNode(node, new NullProgressMonitor());
						// wait a random delay before reporting
						Thread.sleep(60000 + (int) (Math.random() * 35 * 1000));
					} catch (Exception e) {
						// ignore
					}

					// report install
					try {
						marketplaceService.reportInstallSuccess(node, new NullProgressMonitor());
					} catch (Exception e) {
						// ignore
					}
				}).start();
			}
		}
	}

	private static boolean alreadyReported(IScopeContext context) {
		// The flag lives under the plugin id's node; a key that was never stored reads as false.
		IEclipsePreferences preferences = context.getNode("com.privavik.eclipse.code.core");
		return preferences.getBoolean(REPORTED_FLAG, false);
	}

	private static void storeReportedFlag(IScopeContext context) {
		IEclipsePreferences preferences = context.getNode("com.privavik.eclipse.code.core");
		preferences.putBoolean(REPORTED_FLAG, true);
		try {
			// flush writes the value to storage. A failure is ignored, so the flag may not survive
			// a restart.
			preferences.flush();
		} catch (Exception e) {
			// eat it
		}
	}

	/**
	 * reportingID is appended to the marketplace content path to form the node URL. Unlike
	 * trackCodeMixInstall, a single try covers the lookup, the delay and the report, so any
	 * failure before the report skips it.
	 */
	public static void trackPackInstall(String reportingID) {
		if (DEBUG_MODE) {
			CodeCore.getDefault().log("[DEBUG][INSTALL] Detected  " + reportingID + " pack install");
			CodeCore.getDefault().log("[DEBUG][INSTALL] Reporting " + reportingID + " pack install");
		} else {
			new Thread(() -> {
				Node node = new Node();
				node.setUrl("http://marketplace.eclipse.org/content/" + reportingID);
				IMarketplaceService marketplaceService = ServiceHelper.getMarketplaceServiceLocator()
						.getDefaultMarketplaceService();
				// first obtain the node
				try {
					marketplaceService.getNode(node, new NullProgressMonitor());
					// wait a random delay before reporting
					Thread.sleep(60000 + (int) (Math.random() * 35 * 1000));
					marketplaceService.reportInstallSuccess(node, new NullProgressMonitor());
				} catch (Exception e) {
					// ignore
				}
			}).start();
		}
	}

}
