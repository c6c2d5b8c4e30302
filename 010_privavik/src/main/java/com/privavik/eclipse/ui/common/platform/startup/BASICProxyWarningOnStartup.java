/*
 * At workbench startup, reads the java.version system property and, for a 1.8.0 runtime at update
 * 111 or higher, schedules a system UI job to run five seconds later. The job first checks an
 * instance-scope preference flag and returns at once if it is already set. If the configured proxy
 * data has a host and is of the HTTPS type, the job stores and flushes the flag, then opens a
 * notification popup. Choosing its first button opens the release notes in an external browser.
 * Failures in both steps are logged, not thrown.
 */
package com.privavik.eclipse.ui.common.platform.startup;

import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import java.net.URL;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class BASICProxyWarningOnStartup implements IStartup {

	/**
	 * Preference key in the instance-scope node; a true value means the warning has already been
	 * shown.
	 */
	protected static final String WARNED_ABOUT_JAVA_BASIC_PROXY = "warn.about.java.basic.proxy";

	/**
	 * Carries the parsed update number into the message text; it runs on the UI thread because it
	 * reads the active workbench window and opens a popup.
	 */
	protected class CheckAndWarnJob extends UIJob {

		private int minorVersion;

		public CheckAndWarnJob(int minorVersion) {
			super("Check proxy configuration on Java 1.8.0 u111+");
			setSystem(true);
			this.minorVersion = minorVersion;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			final IEclipsePreferences node = InstanceScope.INSTANCE
					.getNode("com.privavik.eclipse.ui.common.platform");
			// The default of false means a workspace with no stored value is always checked.
			if (node.getBoolean(WARNED_ABOUT_JAVA_BASIC_PROXY, false)) {
				return Status.OK_STATUS; // already warned
			}
			try {
				IProxyData proxyData = PlatformCommonCore.getDefault()
						.getProxyData();
				// A null proxy data or host, or a non-HTTPS type, ends the job without setting the
				// flag, so the check runs again on the next startup.
				if (proxyData != null
						&& proxyData.getHost() != null
						&& IProxyData.HTTPS_PROXY_TYPE.equals(proxyData
								.getType())) {

					// The flag is stored and flushed before the popup opens, so an exception in
					// the popup or browser step does not cause the warning to repeat.
					node.putBoolean(WARNED_ABOUT_JAVA_BASIC_PROXY, true);
					node.flush();

					Shell shell = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell();

					String message = new StringBuilder()
							.append("You are running Java 1.8 u")
							.append(this.minorVersion)
							.append(" with a proxy configured for Basic authentication over HTTPS. This configuration may no longer work.")
							.append("\n\nStarting with Java 1.8.u111, Java has turned off Basic proxy authentication support by default.")
							.append("\n\nClick Learn more for instructions on how to re-enabled Basic authentication for your proxy.")
							.toString();

					// Button index 0 is "Learn more" and 1 is "Close"; the returned index is
					// compared against 0 below.
					int result = TransNotificationPopup.open(
							new DeliveryBrandingProvider(),
							2, shell,
							"Basic Proxies and Java 1.8 u111+", message,
							0, new String[] { "Learn more", "Close" });
					
					// Only the first button opens the external browser; Close or any other result
					// just ends the job.
					if(result == 0){
						PlatformUI
						.getWorkbench()
						.getBrowserSupport()
						.getExternalBrowser()
						.openURL(
								new URL(
										"http://www.oracle.com/technetwork/java/javase/8u111-relnotes-3124969.html"));
					}
				}
			} catch (Exception e) {
				// Errors from the preference flush, the proxy lookup, the popup or the URL are
				// logged, and the job still returns OK.
				PlatformCommonUI.getDefault().log(e);
			}
			return Status.OK_STATUS;
		}
	}

	@Override
	public void earlyStartup() {
		String javaVersion = System.getProperty("java.version");
		try {
			if (javaVersion != null && javaVersion.startsWith("1.8.0_")) {
				// The update number starts at index 6, just after "1.8.0_", and ends at an
				// optional dash: "1.8.0_111-ea" gives dashLoc 9 and substring(6, 9) = "111", while
				// "1.8.0_144" has no dash and gives 144.
				int dashLoc = javaVersion.indexOf('-', 6);
				final int minorVersion;
				if (dashLoc >= 0) {
					minorVersion = Integer.parseInt(javaVersion.substring(6,
							dashLoc));
				} else {
					minorVersion = Integer.parseInt(javaVersion.substring(6));
				}
				// Runtimes below update 111, and versions not starting with "1.8.0_", schedule
				// nothing.
				if (minorVersion >= 111) {
					CheckAndWarnJob job = new CheckAndWarnJob(minorVersion);
					job.schedule(5000);
				}
			}
		} catch (Exception e) {
			// A non-numeric update part such as "1.8.0_abc" throws NumberFormatException, which is
			// reported with the raw version string in place of the exception.
			PlatformCommonUI.getDefault().log(
					"Unable to parse Java version: " + javaVersion);
		}
	}

}
