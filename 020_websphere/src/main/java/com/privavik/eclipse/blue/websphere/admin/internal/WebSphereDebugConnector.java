/*
 * Attaches the JDT socket debugger to a server's debug port as a background job and adds the
 * resulting target to the given launch. It returns at once when no debug port is set, builds
 * connector arguments from the server host, port and the JDT connect timeout preference, then
 * retries once a second. Retrying ends when the admin client process terminates or, once an admin
 * client is set on it, after the retry count runs out; on success the server behaviour is told the
 * debugger is attached.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.JavaRuntime;

public class WebSphereDebugConnector extends Job {

	private IWebSphereServer server;
	private ILaunch launch;
	private WebSphereProcess adminClientProcess;

	public WebSphereDebugConnector(IWebSphereServer server, ILaunch launch,
			WebSphereProcess adminClientProcess) {
		super(MessageFormat.format("Attaching debugger to {0}", server
				.getServer().getName()));
		this.server = server;
		this.launch = launch;
		this.adminClientProcess = adminClientProcess;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			// A port of zero or less means no debugging for this server, which counts as success.
			if (this.server.getDebugPort() <= 0)
				return Status.OK_STATUS;
			String connectorId = "org.eclipse.jdt.launching.socketAttachConnector";
			IVMConnector connector = JavaRuntime.getVMConnector(connectorId);
			if (connector == null) {
				throw new PrivavikCoreException(
						"Cannot find an appropriate connector", WebSpherePlugin.getDefault(), new String[0]);
			}

			// default argument values
			Map<String, String> argMap = new HashMap<String, String>();
			argMap.put("port", Integer.toString(this.server.getDebugPort()));
			argMap.put("hostname", this.server.getServer().getHost());
			// The timeout comes from the JDT launching preference, falling back to its default.
			int connectTimeout = Platform
					.getPreferencesService()
					.getInt(
							"org.eclipse.jdt.launching",
							JavaRuntime.PREF_CONNECT_TIMEOUT,
							JavaRuntime.DEF_CONNECT_TIMEOUT,
							null);
			argMap.put("timeout", Integer
					.toString(connectTimeout));

			if (monitor.isCanceled())
				return Status.OK_STATUS;
			// Counts only failures seen after the admin client is set; before that the loop keeps
			// trying while the process lives. With a client present the check sees 5, 4, 3, 2, 1,
			// 0, so it gives up on the sixth failure.
			int retry = 5;
			for (;;) {
				try {
					connector.connect(argMap, new SubProgressMonitor(
						monitor, 1), this.launch);
				} catch (CoreException ce) {
					if (monitor.isCanceled())
						return Status.OK_STATUS;
					if (this.adminClientProcess.isTerminated()
						|| (this.adminClientProcess.getAdminClient() != null && retry-- <= 0)) {
						// When the server mode is null or run, a failed attach is not reported as
						// an error.
						if (this.server.getServer().getMode() == null || "run".equals(this.server.getServer().getMode()))
							return Status.OK_STATUS;
						throw ce;
					}
					try {
						// Waits a second before the next try; an interrupt skips the wait and
						// retries at once.
						Thread.sleep(1000L);
						continue;
					} catch (InterruptedException e) {
						// ignore and retry
					}
					continue;
				}
				// Cancellation during a connection that succeeded disconnects the new targets
				// instead of leaving them attached.
				if (monitor.isCanceled()) {
					IDebugTarget[] debugTargets = this.launch.getDebugTargets();
					for (int i = 0; i < debugTargets.length; i++) {
						IDebugTarget target = debugTargets[i];
						if (target.canDisconnect())
							target.disconnect();
					}
				}
				break;
			}
			((WebSphereServerBehaviour) this.server.getServer().loadAdapter(
					WebSphereServerBehaviour.class, null))
					.debugConnectionAttached();
		} catch (CoreException e) {
			// Failures become the job's result status instead of escaping the job.
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}
}
