/*
 * Tracks ng serve processes that register over a WebSocket session and ties each one to an Eclipse
 * launch configuration and its AngularCLIProjectServerDelegate. receivedRegistration creates one
 * ExtServerProcess per serverId. Its constructor looks for the matching launch first by the launch
 * id that AngularCLIProjectServerLaunchConfigDelegate put on the command line, then by project,
 * port and live-reload settings, and otherwise finds or creates a saved configuration. Later
 * messages update the delegate's build state and report the first start, terminate asks the
 * process to stop over the session, and closed reports the stop.
 */
package com.privavik.eclipse.modernweb.angular2.core.server;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLIProjectServerDelegate.StateTransition;
import com.privavik.eclipse.modernweb.common.core.server.BuildState;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.websocket.Session;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class ServerBridgesManager {

	private static ServerBridgesManager INSTANCE = new ServerBridgesManager();

	public static ServerBridgesManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Shared by the lookup methods of every ExtServerProcess.
	 */
	private ILaunchManager launchManager = DebugPlugin.getDefault()
			.getLaunchManager();

	/**
	 * Registered server processes, keyed by server id.
	 */
	private Map<String, ExtServerProcess> servers = new HashMap<String, ServerBridgesManager.ExtServerProcess>();

	/**
	 * Does nothing when there is no configuration or no server for it; a CoreException from a
	 * rejected transition is logged, not rethrown.
	 */
	private void setServerState(ILaunchConfiguration launchConfig,
			StateTransition transition) {
		try {
			AngularCLIProjectServerDelegate serverDelegate = launchConfig != null ? getDelegate(launchConfig) : null;
			if (serverDelegate != null) {
				serverDelegate.stateChange(transition);
			}
		} catch (CoreException e) {
			Angular2CorePlugin.getDefault().log(e);
		}
	}

	/**
	 * Returns null when no project server exists for the configuration.
	 */
	public AngularCLIProjectServerDelegate getDelegate(
			ILaunchConfiguration config) {
		INodejsProjectServer server = NodejsProjectServersManager
				.findServer(config);
		if (server != null) {
			return server
					.getAdapter(AngularCLIProjectServerDelegate.class);
		} else {
			return null;
		}
	}

	/**
	 * For a known serverId the existing process is returned and its session is left unchanged;
	 * data without a serverId yields null and nothing is stored.
	 */
	public ExtServerProcess receivedRegistration(JsonObject data, Session session) throws Exception {
		JsonValue val = data.get("serverId");
		ExtServerProcess server = val != null ? servers.get(val.toString()) : null;
		if (val != null && server == null) {
			server = new ExtServerProcess(data, session);
			servers.put(val.toString(), server);
		}
		return server;
	}

	public class ExtServerProcess {

		private ILaunchConfiguration launchConfig;

		private Session session;

		private AngularCLIProjectServerDelegate delegate;

		/**
		 * Set once the start has been reported, or once the session closes, so START_DETECTED is
		 * sent at most once per process.
		 */
		private boolean markedAsStarted;

		public ExtServerProcess(JsonObject data, Session session)
				throws Exception {
			this.session = session;

			JsonObject commandLine = (JsonObject) data.get("commandOptions");
			JsonValue launchId = commandLine.get("webclipseLaunchId");
			ILaunch launch = null;
			if (launchId != null) {
				launch = findLaunch(launchId.asString());
			} 
			
			// With no launch found by id, falls back to matching by project, port and live-reload
			// settings.
			if (launch == null) {
				IProject project = findProject(data);
				// If no workspace project matches projectPath, delegate stays null and
				// processMessage ignores every later message.
				if (project == null) {
					return;
				}
				// Keys and value formats must equal those of createLaunchConfigMap for Map.equals
				// to match, e.g. project "shop", port "4200", liveReload "true".
				Map<String, String> params = new HashMap<>();
				params.put(NG_ATTR_PROJECT, project.getName());
				params.put(NG_ATTR_PORT,
						Integer.toString(commandLine.getInt("port", 4200)));
				params.put(NG_ATTR_LIVE_RELOAD, Boolean.toString(commandLine
						.getBoolean("liveReload", true)));
				launch = findLaunch(params);
				// When no running launch matches, the process is bound to a saved configuration
				// with the same settings, or to a newly created one.
				if (launch == null) {
					launchConfig = findLaunchConfig(params);
					if (launchConfig == null) {
						launchConfig = createLaunchConfig(project, params);
					}
					delegate = getDelegate(launchConfig);
					delegate.setServerProcess(this);
					delegate.setSession(session);
					return;
				}
			}
			launchConfig = launch.getLaunchConfiguration();
			delegate = getDelegate(launchConfig);
			delegate.setServerProcess(this);
			delegate.setSession(session);
		}

		/**
		 * The launch manager makes the name unique; live reload stays true unless the parameter is
		 * "false" in any letter case, and the port string is stored as given.
		 */
		private ILaunchConfiguration createLaunchConfig(IProject project,
				Map<String, String> params) throws CoreException {
			// it seems that there is no launch configuration for given project
			// - create new one
			ILaunchManager launchManager = DebugPlugin.getDefault()
					.getLaunchManager();
			String launchName = launchManager
					.generateLaunchConfigurationName(project.getName()
							+ " on Angular CLI Server");
			ILaunchConfigurationWorkingCopy wc = AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE
					.newInstance(null, launchName);
			wc.setMappedResources(new IResource[] { project });
			wc.setAttribute(
					AngularCLIProjectServerLaunchConfigDelegate.ATTR_LIVE_RELOAD,
					!"false".equalsIgnoreCase(params.get(NG_ATTR_LIVE_RELOAD)));
			wc.setAttribute(
					AngularCLIProjectServerLaunchConfigDelegate.ATTR_PORT,
					params.get(NG_ATTR_PORT));
			return wc.doSave();
		}

		/**
		 * Accepts both messages wrapped in "payload" and bare ones; any exception is logged so
		 * that a malformed message does not reach the WebSocket caller.
		 */
		public void onMessage(JsonObject message) {
			try {
				if (message.get("payload") == null) {
					// a message without payload carries the state directly
					processMessage(message);
				} else {
					processMessage((JsonObject) message.get("payload"));
				}
			} catch (Exception e) {
				Angular2CorePlugin.getDefault().log(e);
			}
		}

		/**
		 * Sends the terminate command asynchronously, and does nothing once closed() has cleared
		 * the session.
		 */
		public void terminate() {
			if (session != null) {
				session.getAsyncRemote().sendText("{ \"command\": \"terminate\" }");
			}
		}

		public void closed() {
			session = null;
			// Marking the process as started stops later messages from reporting START_DETECTED
			// after the stop.
			markedAsStarted = true;
			setServerState(launchConfig, StateTransition.STOP_DETECTED);
		}

		private void processMessage(JsonObject data) {
			if (delegate == null) {
				return;
			}
			// "build-finished" with a non-empty errors array maps to ERROR and with an empty one
			// to FINISHED; any other status, including a missing one read as "not-ready", maps to
			// BUILDING.
			JsonObject build = (JsonObject) data.get("build");
			String buildState = build.getString("status", "not-ready");
			if ("build-finished".equals(buildState)) {
				if (build.get("errors").asArray().size() > 0) {
					delegate.setBuildState(BuildState.ERROR);
				} else {
					delegate.setBuildState(BuildState.FINISHED);
				}
			} else {
				delegate.setBuildState(BuildState.BUILDING);
			}

			// A missing serverStatus is read as "starting", so only an explicit "running" triggers
			// the start transition.
			if (!markedAsStarted) {
				if ("running".equals(data.getString("serverStatus", "starting"))) {
					setServerState(launchConfig, StateTransition.START_DETECTED);
					markedAsStarted = true;
				}
			}
		}

		/**
		 * Maps projectPath to the workspace containers at that location and returns the first that
		 * is a project, or null when there is none.
		 */
		public IProject findProject(JsonObject data) {
			String projectPath = data.getString("projectPath", null);
			for (IContainer c : ResourcesPlugin.getWorkspace().getRoot()
					.findContainersForLocationURI(new File(projectPath).toURI())) {
				if (c instanceof IProject) {
					return (IProject) c;
				}
			}
			return null;
		}

		/**
		 * Compares the parameters against the map of every saved configuration of this type; a
		 * configuration whose map can't be built is logged and skipped.
		 */
		private ILaunchConfiguration findLaunchConfig(
				Map<String, String> params) throws CoreException {
			for (ILaunchConfiguration config : launchManager
					.getLaunchConfigurations(AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE)) {
				try {
					Map<String, String> launchConfig = createLaunchConfigMap(
							config, ILaunchManager.RUN_MODE);
					if (params.equals(launchConfig)) {
						return config;
					}
					launchConfig = createLaunchConfigMap(config,
							ILaunchManager.DEBUG_MODE);
					if (params.equals(launchConfig)) {
						return config;
					}
				} catch (Exception e) {
					Angular2CorePlugin.getDefault().log(e);
				}
			}
			return null;
		}

		/**
		 * Only launches that are not terminated are considered; launches of other types yield a
		 * null map, which never equals the parameters.
		 */
		private ILaunch findLaunch(Map<String, String> params)
				throws CoreException {
			for (ILaunch launch : launchManager.getLaunches()) {
				if (launch.isTerminated()) {
					continue;
				}
				Map<String, String> launchConfig = createLaunchConfigMap(launch);
				if (params.equals(launchConfig)) {
					return launch;
				}
			}
			return null;
		}

		/**
		 * Matches the id that launchNgServe stores on the launch; terminated launches are not
		 * excluded here.
		 */
		private ILaunch findLaunch(String launchId) {
			for (ILaunch launch : launchManager.getLaunches()) {
				if (launchId.equals(launch.getAttribute(AngularCLIProjectServerLaunchConfigDelegate.ATTR_WEBCLIPSE_LAUNCH_ID))) {
					return launch;
				}
			}
			return null;					
		}

		/**
		 * Returns null for launches without a configuration or of another type; errors are logged
		 * and also give null.
		 */
		private Map<String, String> createLaunchConfigMap(ILaunch launch) {
			try {
				if (launch.getLaunchConfiguration() == null
						|| launch.getLaunchConfiguration().getType() == null
						|| !AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE_ID
								.equals(launch.getLaunchConfiguration()
										.getType().getIdentifier())) {
					return null;
				}
				return createLaunchConfigMap(launch.getLaunchConfiguration(),
						launch.getLaunchMode());
			} catch (Exception e) {
				Angular2CorePlugin.getDefault().log(e);
			}
			return null;
		}

		/**
		 * Returns null when no resource is mapped; otherwise the port defaults to "4200" and live
		 * reload is rendered as "true" or "false" so the values compare as strings.
		 */
		private Map<String, String> createLaunchConfigMap(
				ILaunchConfiguration config, String mode) throws Exception {
			Map<String, String> result = new HashMap<String, String>();

			if (config.getMappedResources() == null
					|| config.getMappedResources().length == 0) {
				return null;
			}

			IProject project = config.getMappedResources()[0].getProject();

			result.put(NG_ATTR_PROJECT, project.getName());
			result.put(
					NG_ATTR_PORT,
					config.getAttribute(
							AngularCLIProjectServerLaunchConfigDelegate.ATTR_PORT,
							"4200"));

			result.put(
					NG_ATTR_LIVE_RELOAD,
					Boolean.toString(config.getAttribute(
							AngularCLIProjectServerLaunchConfigDelegate.ATTR_LIVE_RELOAD,
							true)));
			return result;
		}

	}

	/**
	 * Keys shared by the parameters built in the ExtServerProcess constructor and by
	 * createLaunchConfigMap.
	 */
	private static final String NG_ATTR_PROJECT = "project";

	private static final String NG_ATTR_PORT = "port";

	private static final String NG_ATTR_LIVE_RELOAD = "liveReload";

}
