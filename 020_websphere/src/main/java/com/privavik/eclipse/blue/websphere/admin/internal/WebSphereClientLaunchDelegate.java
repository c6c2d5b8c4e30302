/*
 * Creates or reuses the debug-view process that represents a server's admin client. The delegate's
 * launch and pre-launch check do nothing, so a launch made here only serves as the container for a
 * WebSphereProcess. Both static entry points serialize on one class-wide lock, so the scan for a
 * live process and the creation of a new launch cannot interleave, and a server gets a new launch
 * only when no running WebSphereProcess already matches it.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.osgi.framework.Bundle;

public class WebSphereClientLaunchDelegate extends LaunchConfigurationDelegate {

	/**
	 * One lock shared by both static methods across all servers.
	 */
	private static Object lock = new Object();

	/**
	 * Intentionally does nothing; the process is attached to the launch afterward by
	 * launchAdminClientProcess.
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
	}

	public boolean preLaunchCheck(final ILaunchConfiguration configuration,
			final String mode, IProgressMonitor monitor) throws CoreException {
		return true;
	}

	/*
	 * --------- Static launch support and other helper methods
	 */

	public static void attachAdminClientProcess(ILaunch launch,
			IWebSphereServer server) {
		synchronized (lock) {
			new WebSphereProcess(launch, server);
		}
	}

	public static void launchAdminClientProcess(
			final IWebSphereAdminClient adminClient) throws CoreException {

		// ensure ui loaded
		Bundle b = Platform.getBundle("org.eclipse.debug.ui");
		// Loading DebugUITools makes the debug UI bundle load its classes before a launch is
		// created; a missing class is only logged.
		if (b != null) {
			try {
				b.loadClass("org.eclipse.debug.ui.DebugUITools");
			} catch (ClassNotFoundException e) {
				WebSpherePlugin.getDefault().log(e);
			}
		}

		synchronized (lock) {
			ILaunch launch = null;
			try {
				ILaunchManager launchManager = DebugPlugin.getDefault()
						.getLaunchManager();
				// A live process for the same server takes the new client instead of getting a
				// second launch.
				for (IProcess p : launchManager.getProcesses()) {
					if (p instanceof WebSphereProcess && !p.isTerminated()) {
						WebSphereProcess process = (WebSphereProcess) p;
						if (process.getServer().equals(adminClient.getServer())) {
							process.setAdminClient(adminClient);
							return;
						}
					}
				}
				ILaunchConfigurationType configType = launchManager
						.getLaunchConfigurationType("com.privavik.eclipse.blue.websphere.admin.internal.webSphereClientLaunchDelegate");
				String launchName = MessageFormat.format("{0}", adminClient
						.getServer().getServer().getName());
				ILaunchConfigurationWorkingCopy wc = configType.newInstance(
						null, launchName);
				// The server id records which server this configuration belongs to.
				wc
						.setAttribute("server-id", adminClient.getServer()
								.getServer().getId());

				// Termination from the debug view is allowed only for a local server.
				if (!adminClient.getServer().isRemote()) {
					wc.setAttribute(
							IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE,
							true);
				}

				// Always launched in debug mode, whatever mode the server itself runs in.
				launch = wc.launch(ILaunchManager.DEBUG_MODE, null);

				new WebSphereProcess(launch, adminClient);
			} catch (Throwable ex) {
				// A launch that was created but failed before its process was attached is removed
				// so no empty entry stays registered; the failure is then rethrown as a
				// CoreException or unchecked exception.
				if (launch != null)
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(
							launch);

				if (ex instanceof CoreException)
					throw (CoreException) ex;
				else if (ex instanceof RuntimeException)
					throw (RuntimeException) ex;
				else
					throw new RuntimeException(ex);
			}
		}
	}

}
