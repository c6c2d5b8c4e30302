/*
 * Represents admin client connections as processes in the debug launch view.
 * launchAdminClientProcess reuses a live WebSphereProcess for the same server by handing it the
 * new client. Otherwise it creates a launch of this delegate's type, named after the server, and
 * wraps it in a new WebSphereProcess. attachAdminClientProcess wraps an existing launch instead,
 * and both methods run under one static lock so concurrent calls cannot make two processes for one
 * server.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * Launch delegate for the launches representing WebSphere admin clients.
 *
 */
@SuppressWarnings("restriction")
public class WebSphereClientLaunchDelegate extends LaunchConfigurationDelegate {

	private static Object lock = new Object();

	/**
	 * Does nothing: the launch only gives the process a home, and the static methods create the
	 * process after launching.
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
	}

	/**
	 * Attaches a process for the given server to the launch.
	 *
	 * @param launch
	 * @param server
	 */
	public static void attachAdminClientProcess(ILaunch launch,
			IWebSphereServer server) {
		synchronized (lock) {
			new WebSphereProcess(launch, server);
		}
	}

	/**
	 * Launches a process representing a remote admin client
	 *
	 * @param adminClient
	 * @throws CoreException
	 */
	public static void launchAdminClientProcess(
			IWebSphereAdminClient adminClient) throws CoreException {
		synchronized (lock) {
			ILaunch launch = null;
			try {
				// find existing launch
				ILaunchManager launchManager = DebugPlugin.getDefault()
						.getLaunchManager();
				for (IProcess p : launchManager.getProcesses()) {
					// Terminated processes are skipped, so a server whose earlier process ended
					// gets a new launch.
					if (p instanceof WebSphereProcess && !p.isTerminated()) {
						WebSphereProcess process = (WebSphereProcess) p;
						if (process.getServer().equals(adminClient.getServer())) {
							process.setAdminClient(adminClient);
							return;
						}
					}
				}

				ILaunchConfigurationType configType = launchManager
						.getLaunchConfigurationType("com.privavik.eclipse.blue.websphere.admin.internal.webSphereClientLaunchDelegate"); //$NON-NLS-1$
				String launchName = MessageFormat.format("{0}", adminClient
						.getServer().getServer().getName()); //$NON-NLS-1$

				ILaunchConfigurationWorkingCopy wc = configType.newInstance(
						null, launchName);
				wc.setAttribute("server-id", adminClient //$NON-NLS-1$
						.getServer().getServer().getId());
				wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, true);

				launch = wc.launch(ILaunchManager.RUN_MODE, null);
				new WebSphereProcess(launch, adminClient);
			} catch (Throwable ex) {
				// A launch created before the failure is removed so no empty launch is left;
				// CoreException and RuntimeException are rethrown as they are, and any other
				// Throwable is wrapped in a RuntimeException.
				if (launch != null) {
					DebugPlugin.getDefault().getLaunchManager()
							.removeLaunch(launch);
				}
				if (ex instanceof CoreException) {
					throw ((CoreException) ex);
				} else if (ex instanceof RuntimeException) {
					throw ((RuntimeException) ex);
				} else {
					throw new RuntimeException(ex);
				}
			}
		}
	}

}
