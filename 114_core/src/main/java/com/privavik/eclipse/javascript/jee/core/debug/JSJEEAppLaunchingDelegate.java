package com.privavik.eclipse.javascript.jee.core.debug;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.UrlAccessibilityTester;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppTypeLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.FileSystemSourceContainer;
import com.privavik.eclipse.javascript.jee.core.JSJEECore;
import com.privavik.eclipse.javascript.jee.core.sourcelookup.EARProjectJSSourceContainer;
import com.privavik.eclipse.javascript.jee.core.sourcelookup.WebProjectJSSourceContainer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;

public class JSJEEAppLaunchingDelegate implements IJSWebAppTypeLaunchingDelegate {

	public static final String ATTR_SERVER_HOST = "jee.server.host";
	public static final String ATTR_SERVER_PORT_HTTP = "jee.server.port.http";
	public static final String ATTR_SERVER_PORT_HTTPS = "jee.server.port.https";
	public static final String PORT_OFF = "off";

	/** server ID attribute - specifies which server to use for this launch */
	public static final String ATTR_SERVER_ID = "jee.server.id";

	/** debugging server attribute - specifies whether to bring the server up in debugging mode */
	public static final String ATTR_SERVER_DEBUG = "jee.server.debug";

	/** launch configuration attribute - specifies the context root for the Web module on the server */
	public static final String ATTR_CONTEXT_ROOT_WEB = "jee.contextRoot.web";

	/** launch configuration attribute - specifies the context root for the EAR module on the server */
	public static final String ATTR_CONTEXT_ROOT_EAR = "jee.contextRoot.ear";

	/** launch configuration attribute - specifies the initial URL to bring up in the browser */
	public static final String ATTR_INITIAL_URL = "jee.initialUrl";

	/** launch configuration attribute - specifies the host module name for EAR projects */
	public static final String ATTR_EAR_MODULE = "jee.ear.module";

	/** launch configuration attribute - specifies the project name. */
	public static final String ATTR_PROJECT_NAME = "jee.projectName";

	@Override
	public String getName() {
		return "JavaEE";
	}

	@Override
	public String launch(ILaunchConfiguration conf, ILaunch launch, SubMonitor monitor) throws CoreException {
		/* 
		 * Implementation: 
		 *   - locate the server that should be used for launching
		 *   - if it doesn't exist, just return the initial URL - the user should have configured
		 *     it manually
		 *   - deploy the project and, if requested, start the server in the debugging mode
		 *   - return the initial URL to get a debugging browser started 
		 */
		monitor.beginTask("", 100);
		String serverId = conf.getAttribute(ATTR_SERVER_ID, (String) null);
		// Server debugging defaults to on only when a server id is configured, so a launch without
		// a server never asks for debug mode.
		boolean debugServer = conf.getAttribute(ATTR_SERVER_DEBUG, serverId != null);
		String initialURL = conf.getAttribute(ATTR_INITIAL_URL, (String) null);

		IServer server = ServerCore.findServer(serverId != null ? serverId : "");
		String projectName = conf.getAttribute(ATTR_PROJECT_NAME, (String) null);
		IJEEProject project = JEEProjectManager.create(projectName);

		if (project == null)
			throw new PrivavikCoreException("Project with name {0} does not exist in the workspace or is not a JavaEE project.",
					JSJEECore.getDefault(), new String[] { projectName });

		// Without a server nothing is deployed or started; the configured initial URL is returned
		// unchanged and may be null. The child ticks 30 + 40 + 30 fill the 100 units begun above.
		if (server != null) {
			deployProject(project, server, monitor.newChild(30));
			if (debugServer) {
				ensureInDebuggingMode(server, monitor.newChild(40));
				// The URL is waited for only after a debug start, since only then did this launch
				// bring the server or module up itself.
				waitForURL(server, project, initialURL, monitor.newChild(30));
			}
		}
		return initialURL;
	}

	/**
	 * Wait until the server starts serving the application we're running.
	 * Instead of waiting for a success in the accessibility of an
	 * URL, the various states are checked within a single loop (time-out is
	 * defined as a number of iterations). Thus we ensure, that:
	 * 
	 * <ul>
	 * <li>we react to monitor cancelation as quickly as possible</li>
	 * <li>we are not running a tight loop (the cycle has 100 ms sleep)</li>
	 * <li>we will not wait indefinitelly for the URL to load</li>
	 * <li>we ensure that the module that we are trying to access was ready
	 * (avoiding lockup on e.g. 404)</li>
	 * </ul>
	 */
	private void waitForURL(IServer server, IJEEProject project, String initialURL, SubMonitor monitor) {
		try {
			monitor.beginTask("", 600);
			// Module states are queried with a one-element array; with a null project the module
			// checks are skipped and only the URL and server state are polled.
			IModule[] module = (project != null ? new IModule[] { ServerUtil.getModule(project.getProject()) } : null);
			// The post-increment test lets the body run 601 times, so with the 100 ms sleep the
			// wait lasts at least about 60 s before giving up quietly.
			int i = 0;
			do {
				monitor.subTask(MessageFormat.format("waiting for URL {0} to become accessible", initialURL));
				PlatformUtil.checkCancelled(monitor);

				Thread.sleep(100);
				if (UrlAccessibilityTester.isAccessible(initialURL))
					return;

				// A server that dropped to stopped will never serve the URL, so waiting further is
				// pointless.
				if (server.getServerState() == IServer.STATE_STOPPED)
					throw new PrivavikCoreException("Server {0} failed to start.", JSJEECore.getDefault(),
							new String[] { server.getName() });

				if (module != null) {
					int moduleState = server.getModuleState(module);
					// A stopped or unknown module is started only when the server allows it
					// (severity below ERROR); otherwise polling simply continues.
					if (moduleState == IServer.STATE_STOPPED || moduleState == IServer.STATE_UNKNOWN) {
						if (server.canRestartModule(module, null).getSeverity() < IStatus.ERROR) {
							monitor.subTask("starting project module...");
							SyncModuleOperation op = new SyncModuleOperation(monitor);
							server.startModule(module, op);
							op.waitUntilDone(180);
							moduleState = server.getModuleState(module);
							// Still not started, or still flagged for restart, after up to 180 s
							// counts as a failed start.
							if (moduleState != IServer.STATE_STARTED || server.getModuleRestartState(module)) {
								throw new PrivavikCoreException("Cannot start project module {0} on server {1}",
										JSJEECore.getDefault(), new String[] { project.getName(), server.getName() });
							}
						}
					} else if (moduleState == IServer.STATE_STARTED && server.getModuleRestartState(module)) {
						monitor.subTask("restarting project module...");
						SyncModuleOperation op = new SyncModuleOperation(monitor);
						server.restartModule(module, op);
						op.waitUntilDone(180);
						moduleState = server.getModuleState(module);
						if (moduleState != IServer.STATE_STARTED || server.getModuleRestartState(module)) {
							throw new PrivavikCoreException("Cannot restart project module {0} on server {1}",
									JSJEECore.getDefault(), new String[] { project.getName(), server.getName() });
						}
					}
				}
				monitor.worked(1);
			} while (i++ < 600);
		} catch (OperationCanceledException ex) {
			throw ex;
		} catch (Exception e) {
			// Any other failure, including the exceptions thrown above, is only logged, so the
			// launch still returns the initial URL and the browser opens anyway.
			JSJEECore.getDefault().log(e);
		}
	}

	/**
	 * Ensures that the specified server is used in the debugging mode. If the
	 * server is currently running in a different mode, it will be restarted
	 * into the debugging mode.
	 * 
	 * @param server
	 *            The server to be started in the debugging mode.
	 * @param monitor
	 *            The progress monitor.
	 */
	private void ensureInDebuggingMode(IServer server, SubMonitor monitor) throws CoreException {
		monitor.beginTask("", 4);

		// A server in the middle of starting is first allowed to finish, because its final mode is
		// not known until then.
		if (server.getServerState() == IServer.STATE_STARTING) {
			monitor.subTask("waiting for the server to finish start...");
			while (server.getServerState() == IServer.STATE_STARTING) {
				PlatformUtil.checkCancelled(monitor);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new PrivavikCoreException(JSJEECore.getDefault(), e);
				}
			}
			monitor.worked(2);
		}

		// Already started in debug mode with no pending restart: nothing to do.
		if (server.getServerState() == IServer.STATE_STARTED && !server.getServerRestartState() && ILaunchManager.DEBUG_MODE.equals(server.getMode()))
			return;

		// Two units remain whether or not the starting wait consumed two of the four.
		monitor.setWorkRemaining(2);
		SyncModuleOperation opSync = new SyncModuleOperation(monitor);
		if (server.getServerState() == IServer.STATE_STARTED) {
			monitor.subTask("restarting server in debug mode...");
			server.restart(ILaunchManager.DEBUG_MODE, opSync);
		} else {
			monitor.subTask("starting server in debug mode...");
			server.start(ILaunchManager.DEBUG_MODE, opSync);
		}
		// The server's start timeout is passed as seconds, the unit waitUntilDone expects.
		opSync.waitUntilDone(server.getStartTimeout());

		if (server.getServerState() != IServer.STATE_STARTED || !ILaunchManager.DEBUG_MODE.equals(server.getMode()))
			throw new PrivavikCoreException("Server {0} failed to start in debug mode.", JSJEECore.getDefault(),
					new String[] { server.getName() });
	}

	/**
	 * Turns the asynchronous server operation callback into a blocking wait that polls every 100
	 * ms and honours cancellation.
	 */
	private static class SyncModuleOperation implements IServer.IOperationListener {
		private volatile IStatus status;
		private volatile boolean operationDone;
		private IProgressMonitor monitor;

		public SyncModuleOperation(IProgressMonitor monitor) {
			this.monitor = monitor;
			// Starts as an error so that a wait that ends before done() is called reports a
			// timeout.
			this.status = new Status(IStatus.ERROR, "com.privavik.eclipse.javascript.jee.core", "Server operation timed out");
		}

		@Override
		public void done(IStatus result) {
			status = result;
			operationDone = true;
		}

		public void waitUntilDone(int secs) throws CoreException {
			// The post-decrement test allows secs * 10 + 1 polls; for 180 seconds that is 1801
			// polls, about 180 s.
			int count = secs * 10;
			while (!operationDone && count-- >= 0) {
				PlatformUtil.checkCancelled(monitor);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new PrivavikCoreException(JSJEECore.getDefault(), e);
				}
			}
			// Only ERROR or worse fails; warnings and a null result count as success.
			if (status != null && status.getSeverity() >= IStatus.ERROR)
				throw new CoreException(status);
		}

	}

	/**
	 * Deploys referenced project to the specified sever, unless it is
	 * already deployed there.
	 * 
	 * @param project
	 * @param server
	 * @param monitor
	 */
	private void deployProject(IJEEProject project, IServer server, SubMonitor monitor) throws CoreException {
		monitor.beginTask("", 100);
		monitor.subTask("deploying project...");
		IModule module = ServerUtil.getModule(project.getProject());
		if (module == null)
			throw new PrivavikCoreException("Project {0} cannot be deployed to the server", JSJEECore.getDefault(),
					new String[] { project.getName() });
		// A module already on the server is left alone, so repeated launches do not modify the
		// server configuration. The 75 and 25 child ticks fill the 100 units begun above.
		if (!ServerUtil.containsModule(server, module, monitor)) {
			IServerWorkingCopy wc = server.createWorkingCopy();
			ServerUtil.modifyModules(wc, new IModule[] { module }, new IModule[0], monitor.newChild(75));
			wc.save(false, monitor.newChild(25));
		}
	}

	/**
	 * Computes list of source containers to be used for debugging a JavaEE app
	 * in the browser. The value of the information supplied in the launch
	 * configuration depends on the kind of JavaEE project the user wants to
	 * debug:
	 * 
	 * <ul>
	 * <li>EAR: Content folder of the module based on the base URL and the
	 * context root is returned.</li>
	 * <li>WEB: Content folder is returned</li>
	 * </ul>
	 */
	@Override
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
		// A missing project name or a non-EAR, non-Web project falls through to an empty container
		// list.
		final String projectName = configuration.getAttribute(ATTR_PROJECT_NAME, (String) null);
		final IJEEProject project = JEEProjectManager.create(projectName);
		final String[] urlPrefixes = constructHostURLPrefixes(configuration);
		if (project instanceof IEARProject) {
			Map<String, String> contextRoots = configuration.getAttribute(ATTR_CONTEXT_ROOT_EAR, Collections.emptyMap());
			// The file-system container comes after the project container, as a fallback for URLs
			// the project cannot map.
			return new ISourceContainer[] { new EARProjectJSSourceContainer((IEARProject) project, urlPrefixes, contextRoots),
					new FileSystemSourceContainer() };
		}

		if (project instanceof IWebProject) {
			final String contextRoot = configuration.getAttribute(ATTR_CONTEXT_ROOT_WEB, (String) null);
			return new ISourceContainer[] { new WebProjectJSSourceContainer((IWebProject) project, urlPrefixes, contextRoot), new FileSystemSourceContainer() };
		}

		// no source containers can be computed (debugging project without
		// content, e.g. EJB module)
		return new ISourceContainer[0];
	}

	/**
	 * Builds the host URL prefixes (HTTPS first, then HTTP) from the server
	 * host and port attributes of the launch configuration.
	 */
	public static String[] constructHostURLPrefixes(ILaunchConfiguration configuration) throws CoreException {
		List<String> result = new ArrayList<String>();
		String host = configuration.getAttribute(ATTR_SERVER_HOST, (String) null);

		// HTTPS is added before HTTP, so HTTPS prefixes come first in the result.
		addURLPrefix(host, configuration.getAttribute(ATTR_SERVER_PORT_HTTPS, (String) null), "https", result);
		addURLPrefix(host, configuration.getAttribute(ATTR_SERVER_PORT_HTTP, (String) null), "http", result);
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Nothing is added when host or port is null or the port is "off"; an empty port yields a URL
	 * without a colon.
	 */
	private static void addURLPrefix(String host, String port, String protocol, List<String> prefix) {
		if (host != null && port != null && !PORT_OFF.equals(port)) {
			prefix.add(MessageFormat.format("{0}://{1}{2}{3}/", protocol, host, (port.isEmpty() ? "" : ":"), port));
		}
	}
}
