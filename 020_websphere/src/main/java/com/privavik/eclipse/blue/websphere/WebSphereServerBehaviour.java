/*
 * Drives a WebSphere server inside the Eclipse server framework. It picks a deployment publisher
 * per root deployment, publishes only while the server is started and an admin client is
 * connected, starts and stops single applications through that client, and builds substituted
 * classpaths and VM arguments for the application client, wsadmin and the admin client. A daemon
 * monitor thread owns the connection: on each pass it either creates an admin client through the
 * factory or checks the existing one, and its listener callbacks feed server and application state
 * changes into updateServerState. That method is a small state machine keyed on the current server
 * state; reaching started resyncs or republishes deployments. The adminClient field is shared
 * between the monitor thread, listener callbacks and UI calls, and it is read or replaced only
 * under adminClientGuard. initialize must run first, since it creates the monitor thread that
 * dispose later stops.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClientListener;
import com.privavik.eclipse.blue.websphere.admin.WebsphereAdminFactory;
import com.privavik.eclipse.blue.websphere.admin.internal.WebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.internal.WebSphereClientLaunchDelegate;
import com.privavik.eclipse.blue.websphere.adminscript.IAdminScriptServer;
import com.privavik.eclipse.blue.websphere.appclient.IAppClientServer;
import com.privavik.eclipse.blue.websphere.configuration.ServerFile;
import com.privavik.eclipse.blue.websphere.deployment.DeploymentPublishersFactory;
import com.privavik.eclipse.blue.websphere.deployment.IDeploymentPublisher;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.server.core.PrivavikAppServerBehaviour;
import com.privavik.eclipse.server.core.deployment.ModuleArchiver;
import com.privavik.eclipse.server.core.deployment.ModuleDeployer;
import com.privavik.eclipse.server.core.internal.ServerArgumentsSubstitutionEngine;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerEvent;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.ActivityState;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;
import org.eclipse.wst.server.core.util.SocketUtil;

/**
 * Subclasses supply the raw classpath, VM argument and admin client jar lists; this class runs
 * each entry through the server's argument substitution engine before use.
 */
@SuppressWarnings("restriction")
public abstract class WebSphereServerBehaviour extends PrivavikAppServerBehaviour
		implements IAppClientServer, IAdminScriptServer {

	/**
	 * Server attribute key holding the "do not warn again" choice for missing admin client jars;
	 * promptIfThinLibsMissed reads it with a false default and saves the toggle the user picked.
	 */
	public static final String SHOW_THIN_LIB_ERROR = "show_thin_error";

	/**
	 * Port numbers keyed by attribute names of the same form the server uses, such as port-corba;
	 * filled once in the static block and not changed anywhere in this class.
	 */
	private static final Map<String, Integer> DEFAULT_PORTS = new HashMap<String, Integer>();
	static {
		DEFAULT_PORTS.put("port-admin-http", 9060);
		DEFAULT_PORTS.put("port-admin-https", 9043);
		DEFAULT_PORTS.put("port-http", 9080);
		DEFAULT_PORTS.put("port-https", 9443);
		DEFAULT_PORTS.put("port-corba", 2809);
		DEFAULT_PORTS.put("port-ipc", 9633);
		DEFAULT_PORTS.put("port-soap", 8880);
	}

	/**
	 * Created lazily by initSubstitiutionEngine on first need and reused for every later
	 * substitution.
	 */
	private ServerArgumentsSubstitutionEngine subEngine;
	/**
	 * Created in initialize and set to null in dispose; reconnect and updateAdminClientConnection
	 * do nothing while it is null.
	 */
	private ServerMonitorThread monitorThread;
	/**
	 * Current connection to the server, or null when there is none; installed by the monitor
	 * thread, cleared by clientClosed, and read or changed only while holding adminClientGuard.
	 */
	private IWebSphereAdminClient adminClient;
	/**
	 * Lock for adminClient, kept separate from the monitor thread's own monitor, which serves its
	 * wait and notify handshake.
	 */
	private Object adminClientGuard = new Object();
	/**
	 * Kept so dispose can remove the listener that initialize registered.
	 */
	private IServerListener serverListener;

	public IWebSphereServer getWebSphereServer() {
		return (IWebSphereServer) getPrivavikServer();
	}

	/**
	 * Returns a publisher of the type named by the server's publisher-type attribute and records
	 * that type on the deployment. When the deployment was last published by a different type, the
	 * old application is first undeployed if a client and app name exist. Its publish state is
	 * then forced to full and its app and location attributes are cleared. After that, a throwaway
	 * publisher of the old type cleans up files. Failures in both steps are swallowed, so a type
	 * switch always proceeds. A null monitor is accepted, since SubMonitor.convert handles it.
	 */
	protected IDeploymentPublisher getDeploymentPublisher(IPublishedModuleDeployment rootDeployment, SubMonitor m)
			throws CoreException {
		String serverPublisherType = getWebSphereServer().getServerAttribute("publisher-type");
		assert serverPublisherType != null;
		// check if publisher matches server's one
		String deplPublisherType = rootDeployment.getAttribute("publisher-type");
		if (deplPublisherType != null && !deplPublisherType.equals(serverPublisherType)) {
			// publisher can be recreated
			SubMonitor monitor = SubMonitor.convert(m, 1000);
			// first clean up previous deployment
			// for that we'll use an old publisher if there's an application deployed
			IWebSphereAdminClient client = getAdminClient();
			String appName = rootDeployment.getAttribute("app-name");
			if (client != null && appName != null) {
				// undeploy the current application
				try {
					client.undeployApplication(appName, monitor.newChild(800));
				} catch (Throwable t) {
					// undeployment failed
					// we'll continue with removing the location anyway
				}
				// clear publish locations
				rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
				rootDeployment.setAttribute("app-name", null);
				rootDeployment.setAttribute("ear-acp-location", null);
			}
			// now tell previous publisher to remove the files
			try {
				IDeploymentPublisher temp = DeploymentPublishersFactory.createPublisher(deplPublisherType, this,
						rootDeployment);
				monitor.setWorkRemaining(200);
				temp.cleanupDeployment(monitor.newChild(200));
			} catch (Exception e) {
				// ignore
			}
			// Drops the old publisher's location before the new publisher is created.
			rootDeployment.setLocation(null);
		}

		// now create the publisher
		IDeploymentPublisher result = DeploymentPublishersFactory.createPublisher(serverPublisherType, this,
				rootDeployment);
		// Recording the type means the next call finds a match and skips the cleanup branch.
		rootDeployment.setAttribute("publisher-type", serverPublisherType);
		return result;
	}

	/**
	 * Goes through getDeploymentPublisher, so a changed publisher type triggers undeploy and
	 * cleanup even from this read-style call.
	 */
	protected String getDeploymentLocation(IPublishedModuleDeployment rootDeployment) throws CoreException {
		final IDeploymentPublisher publisher = getDeploymentPublisher(rootDeployment, null);
		return publisher.getDeploymentLocation();
	}

	/**
	 * Same publisher lookup as getDeploymentLocation, with the same cleanup side effect when the
	 * type changed.
	 */
	protected DeployMode getDeploymentDeployMode(PublishDeltaKind publishDelta,
			IPublishedModuleDeployment rootDeployment) throws CoreException {
		final IDeploymentPublisher publisher = getDeploymentPublisher(rootDeployment, null);
		return publisher.getDeploymentDeployMode(publishDelta);
	}

	/**
	 * Only accepts a root deployment (one without a parent), since the publisher type is kept in
	 * root deployment attributes.
	 */
	@Override
	public ModuleArchiver createModuleArchiver(IPublishedModuleDeployment deployment, OutputStream out,
			MultiStatus status) throws CoreException {
		assert deployment.getParentDeployment() == null;
		return getDeploymentPublisher(deployment, null).createModuleArchiver(deployment, out, status);
	}

	/**
	 * Like createModuleArchiver, this only accepts a root deployment and delegates to the
	 * publisher chosen for it.
	 */
	@Override
	public ModuleDeployer createModuleDeployer(PublishDeltaKind publishDelta,
			IPublishedModuleDeployment rootDeployment, MultiStatus status) throws CoreException {
		assert rootDeployment.getParentDeployment() == null;
		return getDeploymentPublisher(rootDeployment, null).createModuleDeployer(publishDelta, rootDeployment,
				status);
	}

	/**
	 * Publishing happens only online. When the server is not started or no admin client exists, it
	 * returns without touching state, so deployments stay unpublished until the automatic publish
	 * that updateServerState requests on a detected start. A full publish of a deployment whose
	 * state is unknown, and that was neither added nor removed, only resyncs its state from the
	 * server. Otherwise, out of 1100 work units, 100 go to choosing the publisher, 500 to the base
	 * class's normal deployment when the publisher asks for it, and 500 to the publisher's online
	 * step.
	 */
	@Override
	protected void internalPublishDeployment(PublishDeltaKind publishDelta,
			IPublishedModuleDeployment rootDeployment, SubMonitor monitor, MultiStatus status) throws CoreException {
		// perform special checks for online deployments
		if (getServer().getServerState() != IServer.STATE_STARTED || getAdminClient() == null) {
			// server is offline
			// don't mark anything as published. They will be republished
			// if server is restarted
			return;
		}

		if (publishDelta == PublishDeltaKind.PUBLISH_FULL
				&& rootDeployment.getModulePublishState() == ModulePublishState.PUBLISH_STATE_UNKNOWN
				&& rootDeployment.getModuleDeltaKind() != ModuleDeltaKind.ADDED
				&& rootDeployment.getModuleDeltaKind() != ModuleDeltaKind.REMOVED) {
			refreshDeploymentState(rootDeployment, monitor, status);
			return;
		}

		// publish online
		monitor.beginTask("", 1100);
		IDeploymentPublisher publisher = getDeploymentPublisher(rootDeployment, monitor.newChild(100));
		// perform normal deployment
		if (publisher.needsNormalDeployment()) {
			// backup the current publish state since it will be overridden
			ModulePublishState savedState = rootDeployment.getModulePublishState();
			// The saved state is put back in finally, so the base step's change to the publish
			// state never persists, even when it throws.
			try {
				super.internalPublishDeployment(publishDelta, rootDeployment, monitor.newChild(500), status);
			} finally {
				// restore the original publish state
				rootDeployment.setModulePublishState(savedState);
			}
		}
		// perform online deployment (if needed nor didn't fail)
		monitor.setWorkRemaining(500);
		// The online step is skipped when the normal deployment ran and left an error status on
		// the root or on any child.
		if (!publisher.needsNormalDeployment() || checkIfClearOfErrors(rootDeployment)) {
			publisher.publishDeployment(publishDelta, monitor.newChild(500));
		}
	}

	/**
	 * Resyncs each published deployment; a failure on one is logged and the rest still run.
	 */
	private void refreshDeploymentsState() {
		for (IPublishedModuleDeployment depl : ((Server) getServer()).getPublishedDeployments()) {
			try {
				refreshDeploymentState(depl, SubMonitor.convert(null), null);
			} catch (CoreException e) {
				WebSpherePlugin.getDefault().log(e);
			}
		}
	}

	/**
	 * Derives the publish state from what the server reports. With no app-name attribute, or an
	 * app the server does not list, the result is a full publish with unknown activity state. A
	 * deployed app whose deployment has pending changes gets incremental; otherwise the whole tree
	 * is marked in sync. For a deployed app it then schedules a background job to fetch the
	 * running state. It returns without changes when there is no client.
	 */
	private void refreshDeploymentState(IPublishedModuleDeployment rootDeployment, SubMonitor monitor,
			MultiStatus status) throws CoreException {
		IWebSphereAdminClient client = getAdminClient();
		if (client == null) {
			return;
		}
		String appName = rootDeployment.getAttribute("app-name");
		if (appName == null) {
			rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
			rootDeployment.setModuleState(ActivityState.STATE_UNKNOWN);
			return;
		}
		// check if deployed
		boolean isDeployed = client.isDeployed(appName);
		if (!isDeployed) {
			rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
			rootDeployment.setModuleState(ActivityState.STATE_UNKNOWN);
			return;
		}
		if (rootDeployment.getModuleDeltaKind() != ModuleDeltaKind.NO_CHANGE) {
			// deployed, but not in sync to the current revision
			rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_INCREMENTAL);
		} else {
			markOK(rootDeployment);
		}

		// now start retrieving the app state asynchronously
		updateDeploymentStateAsync(rootDeployment);
	}

	/**
	 * Recursive: clears the publish state on the deployment and on every descendant.
	 */
	private void markOK(IPublishedModuleDeployment deployment) {
		// now set that it is fully synced
		deployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
		for (IPublishedModuleDeployment child : deployment.getChildDeployments()) {
			markOK(child);
		}
	}

	/**
	 * Depth-first; returns false as soon as the node or any descendant has a status with severity
	 * ERROR or higher, which also includes CANCEL. A null status counts as clear.
	 */
	@SuppressWarnings("deprecation")
	private boolean checkIfClearOfErrors(IModuleDeployment deployment) {
		IStatus moduleStatus = deployment.getModuleStatus();
		if (moduleStatus != null && moduleStatus.getSeverity() >= IStatus.ERROR) {
			return false;
		}
		for (IModuleDeployment child : deployment.getChildDeployments()) {
			if (!checkIfClearOfErrors(child)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public IStatus canStart(String launchMode) {
		if (getWebSphereServer().isRemote()) {
			// remote server cannot be started
			return Status.CANCEL_STATUS;
		}
		return super.canStart(launchMode);
	}

	@Override
	public IStatus canRestart(String mode) {
		// For a remote server only run and debug pass; null, profile or any other mode yields
		// CANCEL_STATUS without consulting the base class.
		if (getWebSphereServer().isRemote()) {
			// remote server can be restarted in run or debug mode
			return (mode != null && (mode.equals("run") || mode.equals("debug"))) ? Status.OK_STATUS
					: Status.CANCEL_STATUS;
		}
		return super.canRestart(mode);
	}

	/**
	 * Also serves as the precondition for startModule and stopModule. Allowed only for exactly one
	 * module whose state is stopped, started or unknown and whose publish state is none or
	 * incremental. For example, a module in the starting state, or one needing a full publish, is
	 * refused.
	 */
	@Override
	public boolean canRestartModule(IModule[] module) {
		if (module == null || module.length != 1) {
			// must be exactly one module to be restarted
			return false;
		}
		// check module state
		int publishState = getServer().getModulePublishState(module);
		int moduleState = getServer().getModuleState(module);
		if ((moduleState != IServer.STATE_STOPPED && moduleState != IServer.STATE_STARTED
				&& moduleState != IServer.STATE_UNKNOWN)
				|| (publishState != IServer.PUBLISH_STATE_NONE && publishState != IServer.PUBLISH_STATE_INCREMENTAL)) {
			// the module has to be fully in sync with the server
			return false;
		}
		return true;

	}

	/**
	 * Schedules a background job that asks the admin client for the application's state and stores
	 * that state's ordinal directly as the IServer module state; an unknown state also marks the
	 * module for a full publish. A missing app name or client ends the job with the exception's
	 * error status instead of throwing. The project and server names are read now, to build the
	 * job name, while everything else is read when the job runs.
	 */
	public void updateDeploymentStateAsync(IModuleDeployment deployment) {
		final Job job = new Job(MessageFormat.format("Updating state of project {0} on {1}.",
				deployment.getProject().getName(),
				deployment.getServer().getName())) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String appName = deployment.getAttribute("app-name");
					if (appName == null || appName.isEmpty()) {
						throw new PrivavikCoreException("Cannot update state of the deployment. Application name is unknown.", WebSpherePlugin.getDefault(), new String[] {});
					}
					IWebSphereAdminClient adminClient = getAdminClient();
					if (adminClient == null) {
						throw new PrivavikCoreException("Cannot update state of the deployment. There is no active connection to the server.", WebSpherePlugin.getDefault(), new String[] {});
					}
					ActivityState state = adminClient.getApplicationState(appName);
					setModuleState(deployment.getModulePath(), state.ordinal());
					if (state == ActivityState.STATE_UNKNOWN) {
						setModulePublishState(deployment.getModulePath(), IServer.PUBLISH_STATE_FULL);
					}
				} catch (CoreException ce) {
					return ce.getStatus();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Requires the module to be stopped or unknown. The run step shows starting, asks the client
	 * to start, and shows started on success; a false result returns a message that
	 * runModuleOperation turns into a state query and an exception.
	 */
	@Override
	public void startModule(IModule[] module, IProgressMonitor monitor) throws CoreException {
		runModuleOperation(module, monitor, new IModuleOperation() {
			
			@Override
			public String getMessage() {
				return "started";
			}

			@Override
			public ActivityState getRequiredState() {
				return ActivityState.STATE_STOPPED;
			}

			@SuppressWarnings("hiding")
			@Override
			public String run(IModule[] module, IWebSphereAdminClient client, String appName, IProgressMonitor monitor) throws CoreException {
				setModuleState(module, IServer.STATE_STARTING);
		        monitor.setTaskName("Starting application...");
				if (!client.startApplication(appName)) {
		            // starting wasn't successful
		            return "Cannot start the application. Check server console for details";
		        }
				setModuleState(module, IServer.STATE_STARTED);
				return null;
			}

			@Override
			public ActivityState getSuccessfulState() {
				return ActivityState.STATE_STARTED;
			}
		});
	}

	/**
	 * Mirror of startModule: requires the module to be started or unknown and shows stopping, then
	 * stopped, around the client call.
	 */
	@Override
	public void stopModule(IModule[] module, IProgressMonitor monitor) throws CoreException {
		runModuleOperation(module, monitor, new IModuleOperation() {
			
			@Override
			public String getMessage() {
				return "stopped";
			}

			@Override
			public ActivityState getRequiredState() {
				return ActivityState.STATE_STARTED;
			}

			@SuppressWarnings("hiding")
			@Override
			public String run(IModule[] module, IWebSphereAdminClient client, String appName, IProgressMonitor monitor) throws CoreException {
				setModuleState(module, IServer.STATE_STOPPING);
		        monitor.setTaskName("Stopping application...");
				if (!client.stopApplication(appName)) {
		            // stopping wasn't successful
		            return "Cannot stop the application. Check server console for details";
		        }
				setModuleState(module, IServer.STATE_STOPPED);
				return null;
			}

			@Override
			public ActivityState getSuccessfulState() {
				return ActivityState.STATE_STOPPED;
			}
		});
	}
	
	/**
	 * One start or stop operation: the verb used in messages, the state the module must be in
	 * beforehand, the state that counts as done, and the action itself, which returns null on
	 * success or an error message.
	 */
	private static interface IModuleOperation {
		String getMessage();
		ActivityState getRequiredState();
		ActivityState getSuccessfulState();
		String run(IModule[] module, IWebSphereAdminClient client, String appName, IProgressMonitor monitor) throws CoreException;
	}
	
	/**
	 * Checks preconditions, runs the operation and, on failure, asks the server for the real
	 * state. The module must pass canRestartModule and have a state of unknown or equal to the
	 * required state's ordinal. The root deployment must carry an app name, and a client must be
	 * connected; otherwise a CoreException naming the verb is thrown. Any throwable from the
	 * operation becomes a generic message and is logged.
	 */
	private void runModuleOperation(IModule[] module, IProgressMonitor monitor, IModuleOperation operation) throws CoreException {
		int moduleState = getServer().getModuleState(module);
		if (!canRestartModule(module) || (moduleState != IServer.STATE_UNKNOWN && moduleState != operation.getRequiredState().ordinal())) {
			throw new PrivavikCoreException("Module cannot be {0}", WebSpherePlugin.getDefault(), new String[] {operation.getMessage()});
		}
		// canRestartModule has already required exactly one module, so module[0] is that module.
		IRootDeployment rd = getServer().getDeployment(module[0].getProject());
		String appName = rd.getAttribute("app-name");
		if (appName == null || appName.isEmpty()) {
			throw new PrivavikCoreException("Application cannot be {0}. Application name is unknown.", WebSpherePlugin.getDefault(), new String[] {operation.getMessage()});
		}
		IWebSphereAdminClient adminClient = getAdminClient();
		if (adminClient == null) {
			throw new PrivavikCoreException("Application cannot be {0}. There is no active connection to the server.", WebSpherePlugin.getDefault(), new String[] {operation.getMessage()});
		}
		String res;
		try {
			monitor.beginTask("", IProgressMonitor.UNKNOWN);
			res = operation.run(module, adminClient, appName, monitor);
		} catch (Throwable e) {
			res = "Operation failed. See Error Log view for details";
			WebSpherePlugin.getDefault().log(e);
		}
		if (res == null) {
			return;
		}
		// On failure the real state decides the outcome. If the server now reports the target
		// state, for example started after a start returned a message, the user is informed and no
		// exception is thrown. Unknown also forces a full publish. Errors from the query itself
		// are ignored, and the original message is thrown.
		try {
			monitor.setTaskName("Operation failed. Querying server for current application state...");
			ActivityState state = adminClient.getApplicationState(appName);
			setModuleState(module, state.ordinal());
			if (state == ActivityState.STATE_UNKNOWN) {
				setModulePublishState(module, IServer.PUBLISH_STATE_FULL);
			} else if (state == operation.getSuccessfulState()){
				UIDelegationUtils.openInformation(false, "WebSphere", MessageFormat.format("Application was already {0}.", operation.getMessage()));
				return;
			}
		} catch (Throwable t) {
			// ignore
		}
		throw new PrivavikCoreException(res, WebSpherePlugin.getDefault(), new String[] {});
	}

	/**
	 * Builds the engine once for this behaviour's server.
	 */
	private void initSubstitiutionEngine() {
		if (subEngine == null) {
			subEngine = new ServerArgumentsSubstitutionEngine(getWebSphereServer());
		}
	}

	/**
	 * Copies the subclass array before substituting, so the subclass's own array is not modified
	 * in place; substitution errors propagate as CoreException.
	 */
	@Override
	public String[] getAppClientClasspath() throws CoreException {
		initSubstitiutionEngine();
		String[] result = internalGetAppClientClasspath();
		result = Arrays.copyOf(result, result.length);
		for (int i = 0; i < result.length; i++) {
			result[i] = subEngine.performStringSubstitution(result[i]);
		}
		return result;
	}

	/**
	 * When the EAR's deployment uses the loose-config publisher, a was.loose.config property
	 * pointing at the deployment's loose-app-config file comes first, followed by each subclass
	 * argument after substitution. For example, an attribute value of /tmp/app.xml yields
	 * -Dwas.loose.config=file:/tmp/app.xml.
	 */
	@Override
	public String[] getAppClientVMArgs(IEARProject project) throws CoreException {
		initSubstitiutionEngine();
		List<String> result = new ArrayList<String>();
		// add the loose configuration param first
		IRootDeployment deployment = getServer().getDeployment(project.getProject());
		if (deployment != null && "loose-config".equals(deployment.getAttribute("publisher-type"))) {
			result.add("-Dwas.loose.config=file:" + deployment.getAttribute("loose-app-config"));
		}
		for (final String str : internalGetAppClientVMArgs()) {
			result.add(subEngine.performStringSubstitution(str));
		}
		return result.toArray(new String[result.size()]);
	}

	protected abstract String[] internalGetAppClientClasspath();

	protected abstract String[] internalGetAppClientVMArgs();

	@Override
	public String getAppClientMainClass() {
		return "com.ibm.websphere.client.applicationclient.launchClient";
	}

	/**
	 * Null when the EAR has no deployment on this server or when the attribute is unset;
	 * getDeploymentPublisher clears it when the publisher type changes.
	 */
	@Override
	public String getEARDeploymentLocationForACPLaunch(IEARProject project) {
		IRootDeployment deployment = getServer().getDeployment(project.getProject());
		return deployment != null ? deployment.getAttribute("ear-acp-location") : null;
	}

	@Override
	public String getHost() {
		return getServer().getHost();
	}

	public IPath getTempServerAssemblyLocation() {
		return ((WebSphereServer) getWebSphereServer()).getTempServerAssemblyLocation();
	}

	/**
	 * Read from the configured attribute, not from the running server; getDetectedPort asks the
	 * server instead.
	 */
	@Override
	public String getCORBABootstrapPort() {
		return getWebSphereServer().getServerAttribute("port-corba");
	}

	/**
	 * Asks the connected server for a named port. Returns null when not connected, when the port
	 * is zero or negative, or when the query fails; a failure is also logged.
	 */
	public String getDetectedPort(String name) {
		IWebSphereAdminClient client = getAdminClient();
		if (client != null) {
			try {
				int port = client.getPort(name);
				if (port <= 0) {
					 return null;
				}
				return Integer.toString(port);
			} catch (PrivavikCoreException e) {
				e.log();
			}
		}
		return null;
	}

	/**
	 * Same copy-then-substitute scheme as getAppClientClasspath.
	 */
	@Override
	public String[] getWSAdminClasspath() throws CoreException {
		initSubstitiutionEngine();
		String[] result = internalGetWSAdminClasspath();
		result = Arrays.copyOf(result, result.length);
		for (int i = 0; i < result.length; i++) {
			result[i] = subEngine.performStringSubstitution(result[i]);
		}
		return result;
	}

	/**
	 * Same copy-then-substitute scheme as getAppClientClasspath.
	 */
	@Override
	public String[] getWSAdminVMArguments() throws CoreException {
		initSubstitiutionEngine();
		String[] result = internalGetWSAdminVMArgs();
		result = Arrays.copyOf(result, result.length);
		for (int i = 0; i < result.length; i++) {
			result[i] = subEngine.performStringSubstitution(result[i]);
		}
		return result;
	}

	@Override
	public String getWSAdminMainClass() {
		return "com.ibm.ws.admin.services.WsAdmin";
	}

	protected abstract String[] internalGetWSAdminClasspath();

	protected abstract String[] internalGetWSAdminVMArgs();

	/**
	 * Resolves the subclass jar list to file URLs under the server-location directory. Entries are
	 * substituted first. An entry with an asterisk matches files in its directory by the text
	 * before and after the asterisk; for example, lib/client_*.jar matches every file in lib whose
	 * name starts with client_ and ends in .jar. Other entries are absolute paths or paths
	 * relative to home, kept only if they are files. Returns null when home is not a directory.
	 * Unresolved entries are reported through promptIfThinLibsMissed.
	 */
	public Collection<URL> getAdminClientClasspath() {
		// Collect the paths
		String[] jars = getAdminClientJars();
		try {
			// try to perform a substitution on them
			initSubstitiutionEngine();
			jars = Arrays.copyOf(jars, jars.length);
			for (int i = 0; i < jars.length; i++) {
				jars[i] = subEngine.performStringSubstitution(jars[i]);
			}
		} catch (PrivavikCoreException e) {
			WebSpherePlugin.getDefault().log(e);
			// Falls back to a fresh unsubstituted list, because the copy may hold entries
			// substituted before the failure.
			jars = getAdminClientJars();
		}
		// Convert them to abs. locations and URLs
		Collection<URL> urls = new ArrayList<URL>(jars.length);
		IPath homePath = new Path(getPrivavikServer().getServerAttribute("server-location"));
		java.io.File home = homePath.toFile();
		if (!home.isDirectory()) {
			return null;
		}
		Map<String, File[]> dirContents = null;
		List<String> missedJars = null;
		for (String jar : jars) {
			boolean found = false;
			int asterix;
			if ((asterix = jar.indexOf('*')) >= 0) {
				IPath fileDir = homePath.append(jar).removeLastSegments(1);
				// Listings are cached per directory, so several patterns in the same folder list
				// it only once.
				if (dirContents == null) {
					dirContents = new HashMap<String, File[]>();
				}
				String dir = fileDir.toOSString();
				File[] files = dirContents.get(dir);
				if (files == null) {
					files = fileDir.toFile().listFiles();
					dirContents.put(dir, files);
				}
				if (files != null) {
					String prefix = jar.substring(0, asterix);
					// Handles both separators, so patterns written with either slash yield a bare
					// file-name prefix.
					int slash = Math.max(prefix.lastIndexOf('/'), prefix.lastIndexOf('\\'));
					if (slash >= 0) {
						prefix = prefix.substring(slash + 1);
					}
					String suffix = jar.substring(asterix + 1);
					// Every match is added, so one pattern can contribute several URLs; found
					// becomes true on the first that converts.
					for (File f : files) {
						String name = f.getName();
						if (name.startsWith(prefix) && name.endsWith(suffix)) {
							try {
								urls.add(f.toURL());
								found = true;
							} catch (MalformedURLException e) {
								WebSpherePlugin.getDefault().log(e);
							}
						}
					}
				}
			} else {
				// just add the file if it exists
				boolean isAbsolute = Path.fromOSString(jar).isAbsolute();
				java.io.File f = isAbsolute ? new java.io.File(jar) : new java.io.File(home, jar);
				if (f.isFile()) {
					try {
						urls.add(f.toURL());
						found = true;
					} catch (MalformedURLException e) {
						WebSpherePlugin.getDefault().log(e);
					}
				}
			}
			// An unmatched pattern or a missing file is recorded, but the remaining entries still
			// resolve.
			if (!found) {
				// atleast one jar couldn't be resolved
				if (missedJars == null) {
					missedJars = new ArrayList<String>();
				}
				missedJars.add(jar);
			}
		}
		if (missedJars != null && !missedJars.isEmpty()) {
			promptIfThinLibsMissed(home.getPath(), missedJars);
		}
		return urls;
	}

	/**
	 * Shows an error dialog listing the missing entries one per line, with a toggle to stop future
	 * warnings for this server. Nothing is shown without a server or when the attribute is already
	 * true. A save failure is logged.
	 */
	public void promptIfThinLibsMissed(String home, List<String> missedJars) {
		IServer server = getServer();
		if (server == null) {
			return;
		}
		boolean suppress = server.getAttribute(SHOW_THIN_LIB_ERROR, false);
		if (suppress) {
			return;
		}
		String textarea = "";
		for (String jar : missedJars) {
			textarea += jar + "\n";
		}
		String title = "Missing WAS Thin Client Jars";
		String message = MessageFormat.format("The following JARs are missing from the WebSphere home folder located at \"{0}\". Continuing without installing these JARs may result in multiple occurrences of java.lang.ClassNotFoundException. We suggest you install the Thin Client Pack for this server before proceeding.", home);
		Boolean toggle = UIDelegationUtils.openErrorTextAreaMessageWithToggle(false, title, message, textarea, "Do not warn again for this server", false);
		// Past the early return the current value is always false, so only a checked toggle gets
		// saved; a null result means no choice.
		if (toggle == null || toggle == suppress) {
			return;
		}
		try {
			IServerWorkingCopy workingCopy = server.createWorkingCopy();
			workingCopy.setAttribute(SHOW_THIN_LIB_ERROR, toggle);
			workingCopy.save(true, new NullProgressMonitor());
		} catch (CoreException e) {
			WebSpherePlugin.getDefault().log(e);
		}
	}

	protected abstract String[] getAdminClientJars();

	/**
	 * After the base class records the process, its launch is handed to the client launch delegate
	 * together with this server.
	 */
	@Override
	public void setServerProcess(IProcess process, ILaunchConfiguration config) {
		super.setServerProcess(process, config);
		WebSphereClientLaunchDelegate.attachAdminClientProcess(process.getLaunch(), getWebSphereServer());
	}

	/**
	 * Remote servers are restarted through the admin client under adminClientGuard. Without a
	 * client the server is only marked stopped. Otherwise the state machine must accept a user
	 * stop, which it does only from started, before the mode is set and a restart is requested, in
	 * debug when the launch mode is debug. If the client call throws, USER_STOP_FINISHED moves
	 * stopping back to started and the error is logged. Local servers use the base restart.
	 */
	@Override
	public void restart(String launchMode) throws CoreException {
		if (getWebSphereServer().isRemote()) {
			try {
				synchronized (adminClientGuard) {
					if (adminClient == null) {
						markAsStopped();
					} else if (updateServerState(StateChangeAction.USER_STOP)) {
						setMode(launchMode);
						adminClient.restartServer(ILaunchManager.DEBUG_MODE.equals(launchMode));
	                }
				}                
            } catch (PrivavikCoreException e) {
                updateServerState(StateChangeAction.USER_STOP_FINISHED);
				e.log();
			}
		} else {
			super.restart(launchMode);
		}
	}

	/**
	 * Same scheme as the remote restart, for local and remote servers alike. No client marks the
	 * server stopped; otherwise a user stop must be accepted before stopServer is called. A
	 * failure moves stopping back to started.
	 */
	@Override
	public void stop(boolean force) {
        try {
        	synchronized (adminClientGuard) {
	            if (adminClient == null) {
					markAsStopped();
	            } else if (updateServerState(StateChangeAction.USER_STOP)) {
	                adminClient.stopServer();
	            }				
            }
        } catch (PrivavikCoreException e) {
            updateServerState(StateChangeAction.USER_STOP_FINISHED);
            e.log();
        }
    }

    /**
     * Drops the current connection and wakes the monitor, so its next pass runs without waiting
     * out the interval.
     */
    public void reconnect() {
    	if (monitorThread != null) {
    		monitorThread.reconnect();
    	}
    }

	public boolean isRemote() {
		return getWebSphereServer().isRemote();
	}

	/**
	 * Forces a monitor pass and blocks until it completes, so the connection state is current.
	 * Then USER_START_FINISHED marks the server stopped if it is still starting and no client got
	 * connected.
	 */
	protected synchronized void startupLaunchFinished() {
		updateAdminClientConnection();

	    updateServerState(StateChangeAction.USER_START_FINISHED);
	}

	/**
	 * Does nothing before initialize or after dispose; otherwise blocks until the monitor finishes
	 * a pass.
	 */
	public void updateAdminClientConnection() {
        if (monitorThread != null) {
        	monitorThread.updateState();
        }
	}		
	
	@Override
	public void setupLaunchConfiguration(
			ILaunchConfigurationWorkingCopy workingCopy, IProgressMonitor monitor)
			throws CoreException {
		super.setupLaunchConfiguration(workingCopy, monitor);
		// Lets the Java launch be terminated from the UI.
		workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, true);
	}

	/**
	 * Debug launches start the VM in run mode; debug mode is instead written into the server
	 * config file by configureForDebug.
	 */
	@Override
	protected String getModeForVMRunner(String mode) {
		return ILaunchManager.DEBUG_MODE.equals(mode) ? ILaunchManager.RUN_MODE : mode;
	}

	/**
	 * Proceeds only when the server is already starting or the state machine accepts a user start
	 * from stopped or unknown; otherwise it throws. The server mode is set to run even for debug,
	 * and the config file's debug flag is turned on for debug and profile launches.
	 */
	@Override
	public void launchAboutToRun(ILaunch launch, String launchMode, IProgressMonitor monitor) throws CoreException {
		if (getServer().getServerState() != IServer.STATE_STARTING && !updateServerState(StateChangeAction.USER_START)) {
			throw new PrivavikCoreException("Cannot initialize startup, server is in a state which does not allow for starting up", WebSpherePlugin.getDefault(), new String[] {});
		}
		setServerRestartState(false);
		setMode(launchMode.equals(ILaunchManager.DEBUG_MODE) ? ILaunchManager.RUN_MODE : launchMode);
		configureForDebug(launchMode.equals(ILaunchManager.DEBUG_MODE) || launchMode.equals(ILaunchManager.PROFILE_MODE));
	}

	/**
	 * Syncs the config file's debug flag with the launch, saving only on change; a flag that
	 * cannot be read is treated as off. In debug mode it then probes up to 100 ports, starting at
	 * the configured debug port, or at 7777 when that is not a number, and never below 1, taking
	 * the first free one. For example, a configured 8000 with 8000 and 8001 busy becomes 8002 and
	 * is saved; with all 100 busy, the error names the range 8000-8099.
	 */
	private void configureForDebug(boolean debugMode) throws CoreException {
		IWebSphereServer server = getWebSphereServer();
		ServerFile file = server.getServerConfigFile();
		boolean fileIsDebug = false;
		try {
			fileIsDebug = file.isDebugMode();
		} catch (CoreException e) {
		}
		if (fileIsDebug != debugMode) {
			file.setDebugMode(debugMode);
			file.save();
		}
		if (debugMode) {
			String str = file.getDebugPort();
			int port = -1;
			int unusedPort;
			try {
				port = Integer.parseInt(str);
				unusedPort = port;
			} catch (Exception e) {
				// invalid string
				unusedPort = 7777;
			}
			// find a free port
			int tries = 0;
			if (unusedPort < 1) {
				unusedPort = 1;
			}
			while (tries < 100 && SocketUtil.isPortInUse(unusedPort)) {
				unusedPort++;
				tries++;
			}
			if (tries >= 100) {
				throw new PrivavikCoreException("Cannot find a free port for debugging in range {0}-{1}",
						WebSpherePlugin.getDefault(), new String[] {
						Integer.toString(unusedPort - tries),
						Integer.toString(unusedPort - 1) });
			}
			// update file if needed
			if (port != unusedPort) {
				file.setDebugPort(unusedPort);
				file.save();
			}
		}
	}

	@Override
	public void debugConnectionAttached() {
		if (ILaunchManager.RUN_MODE.equals(getServer().getMode())) {
			// if connected in run mode, change to debug to display proper icon
			setMode(ILaunchManager.DEBUG_MODE);
		}
	}
	
	/**
	 * Inputs to updateServerState: the USER_ actions come from launch, stop and restart code in
	 * this class, the _DETECTED ones from the admin client listener.
	 */
	private enum StateChangeAction {
		USER_START, USER_START_FINISHED,
		USER_STOP, USER_STOP_FINISHED, 
		STARTING_DETECTED, START_DETECTED,
		STOPPING_DETECTED, STOP_DETECTED
	}
	
	/**
	 * Applies an action to the current server state and returns whether it was accepted; stop and
	 * restart act only on true. From stopped or unknown: a user start or detected starting gives
	 * starting, a detected start gives started. From started: a user stop or detected stopping
	 * gives stopping, a detected stop gives stopped. From stopping: a finished user stop gives
	 * started, a detected stop gives stopped. From starting: a detected start gives started.
	 * Anything else returns false and changes nothing.
	 */
	protected boolean updateServerState(StateChangeAction action) {
		switch (getServer().getServerState()) {
			case IServer.STATE_STOPPED:
			case IServer.STATE_UNKNOWN:
				switch (action) {
					case USER_START:
					case STARTING_DETECTED:
						setServerState(IServer.STATE_STARTING);
						return true;
					// Unlike the starting branch, this path also resyncs every deployment from the
					// server before the automatic publish.
					case START_DETECTED:
						// server start was detected
						setServerState(IServer.STATE_STARTED);
						// update all deployments
						refreshDeploymentsState();
						// now start republishing offline deployments
						getServer().publish(IServer.PUBLISH_AUTO, null, null, null);
						return true;
				}
				return false;
			case IServer.STATE_STARTED:
				switch (action) {
					case USER_STOP:
					case STOPPING_DETECTED:
						setServerState(IServer.STATE_STOPPING);
						return true;
					case STOP_DETECTED:
						markAsStopped();
						return true;
				}
				return false;
			case IServer.STATE_STOPPING:
				switch (action) {
					case USER_STOP_FINISHED:
						// closing connection failed for some reason
						setServerState(IServer.STATE_STARTED);
						return true;
					case STOP_DETECTED:
						markAsStopped();
						return true;
				}
				return false;
			case IServer.STATE_STARTING:
				switch (action) {
					// Accepted even when a connection exists; the server then stays starting until
					// the monitor detects the start.
					case USER_START_FINISHED:
						if (getAdminClient() == null) {
							// startup launch finished without a connection being established
							markAsStopped();
						}
						return true;
					case START_DETECTED:
						setServerState(IServer.STATE_STARTED);
						// now start republishing offline deployments
						getServer().publish(IServer.PUBLISH_AUTO, null, null, null);
						return true;
				}
				return false;
			default:
				break;
		}
		return false;
	}

	/**
	 * Marks the server stopped and every deployment's module state stopped; publish states are
	 * left as they are.
	 */
	private void markAsStopped() {
		setServerState(IServer.STATE_STOPPED);
		// set all deployments to stopped
		for (IModuleDeployment deployment : getServer().getDeployments()) {
			setModuleState(deployment.getModulePath(), IServer.STATE_STOPPED);
		}
	}

	public void disconnect() {
		IWebSphereAdminClient client = getAdminClient();
		if (client != null) {
			client.disconnect();
		}
	}
	
	/**
	 * Reads under the guard so callers see the latest value set by the monitor thread.
	 * clientClosed can null the field right after, so callers work with their own reference.
	 */
	public IWebSphereAdminClient getAdminClient() {
		synchronized (adminClientGuard) {
			return adminClient;
		}
	}

	/**
	 * Stops the monitor, disconnects any client under the guard, removes the server listener, then
	 * lets the base class dispose. Expects initialize to have run, since monitorThread is used
	 * directly.
	 */
	@Override
	public void dispose() {
		monitorThread.stopMonitor();
		monitorThread = null;
		synchronized (adminClientGuard) {
			if (adminClient != null) {
				adminClient.disconnect();
			}
		}
		if (serverListener != null) {
			getServer().removeServerListener(serverListener);
			serverListener = null;
		}
		super.dispose();
	}
	
	/**
	 * Asks the current client to drop itself if outdated; the client decides what outdated means.
	 */
	private void disconnectIfNeeded() {
		synchronized (adminClientGuard) {
			if (adminClient != null) {
				adminClient.disconnectIfOutdated();
			}
		}
	}

	/**
	 * Starts the monitor thread at once, since its constructor calls start, and registers a
	 * listener that filters events by a bit mask on their kind before checking the client.
	 */
	@Override
	protected void initialize(IProgressMonitor monitor) {
		super.initialize(monitor);
		monitorThread = new ServerMonitorThread();
		// disconnect an outdated admin client when the server changes
		getServer().addServerListener(serverListener = new IServerListener() {
			@Override
			public void serverChanged(ServerEvent event) {
				if ((event.getKind() & 0xe) == 0) {
					disconnectIfNeeded();
				}
			}
		}, 16);
	}

	/**
	 * Background loop that owns the connection. Each pass either creates a client through the
	 * factory, installing it only if no other client appeared meanwhile, or runs a blocking
	 * liveness check on the existing one. It then waits up to three seconds unless a check was
	 * requested. As the client's listener it forwards server and application state changes, and on
	 * clientClosed it clears the field and signals a detected stop.
	 */
	private class ServerMonitorThread extends Thread implements IWebSphereAdminClientListener {

		/**
		 * stop ends the loop; check requests an immediate next pass and is reset at the start of
		 * each pass.
		 */
		private boolean stop, check;
		/**
		 * Counts logged failures, so at most five non-connection errors reach the log.
		 */
		private int errorsLogged;

		/**
		 * Daemon thread that starts itself on construction.
		 */
		public ServerMonitorThread() {
			setDaemon(true);
			start();
		}

		/**
		 * Disconnects under the guard, then sets check and wakes the loop so the next pass runs
		 * without waiting.
		 */
		public void reconnect() {
			synchronized (adminClientGuard) {
				if (adminClient != null) {
					adminClient.disconnect();
				}
			}
			synchronized (this) {
				check = true;
				notifyAll();
			}
		}

		@Override
		public void run() {
			// Runs until stopMonitor is called or the plugin instance is gone.
			while (!stop && WebSpherePlugin.getDefault() != null) {
				check = false;
				try {
					IWebSphereAdminClient client;
					synchronized (adminClientGuard) {
						client = adminClient;						
					}
					if (client == null) {
						client = WebsphereAdminFactory.createWebSphereAdmin(getWebSphereServer());
						// Clears any earlier error status once a creation attempt returns, whether
						// or not it produced a client.
						setServerStatus(null);
						if (client != null) {
							synchronized (adminClientGuard) {
								// Creation runs outside the guard, so another client may have been
								// installed meanwhile; the installed one is kept and the
								// just-created one is disconnected.
								if (adminClient != null) {
									// oops, another client was set in the mean-time
									client.disconnect();
								} else {
									adminClient = client;
									adminClient.addListener(this);
									// Feeds the server's current state through the listener path,
									// so the state machine catches up with a server that is
									// already starting or running.
									ActivityState state = adminClient.getServerState();
									serverStateChanged(state);
								}
							}
						}
					} else {
						// check whether the connection is still alive
						((WebSphereAdminClient) client).isAliveBlocking();
					}
				} catch (Throwable t) {
					// detect any errors
					if (getWebSphereServer().isRemote()) {
						// For remote servers the error becomes the server status, unwrapping a
						// RuntimeException to its cause when it has one.
						Throwable error = ((t instanceof RuntimeException && t.getCause() != null) ? t.getCause() : t);
						setServerStatus(new Status(
								IStatus.ERROR,
								"com.privavik.eclipse.blue.websphere.core",
								error.getMessage(), 
								error));
						error.printStackTrace();
					}
					// Failures caused by ConnectException are never logged and never counted;
					// other failures are logged only until five have been.
					if (!(t.getCause() instanceof ConnectException) && errorsLogged++ < 5) {
						// Don't log connection exceptions and limit the number of logged errors
						if (WebSpherePlugin.getDefault() != null) {
							WebSpherePlugin.getDefault().log(t);
						} else {
							t.printStackTrace();
						}
					}
				}
				// Skips the wait when a check was requested during the pass; otherwise notifyAll
				// releases a caller blocked in updateState before waiting up to three seconds.
				synchronized (this) {
					try {
						if (!check) {
							notifyAll();
							wait(3000);
						}
					} catch (InterruptedException e) {
					}
				}
			}
			// On exit the monitor unregisters from the client, so no more callbacks reach it.
			synchronized (adminClientGuard) {
				if (adminClient != null) {
					adminClient.removeListener(this);
				}
			}
		}

		@Override
		public void consoleMessage(boolean error, String message) {
		}

		/**
		 * Clears the field and reports a detected stop while holding the guard, so no other thread
		 * sees the cleared client before the server state follows.
		 */
		@Override
		public void clientClosed(IWebSphereAdminClient client) {
			synchronized (adminClientGuard) {
				adminClient = null;
				updateServerState(StateChangeAction.STOP_DETECTED);
			}
		}

		/**
		 * Only starting, started and stopping map to actions; a stop is detected through
		 * clientClosed instead.
		 */
		@Override
		public void serverStateChanged(ActivityState state) {
			switch (state) {
				case STATE_STARTING:		
					updateServerState(StateChangeAction.STARTING_DETECTED);
					break;
				case STATE_STARTED:
					updateServerState(StateChangeAction.START_DETECTED);
					break;
				case STATE_STOPPING:
					updateServerState(StateChangeAction.STOPPING_DETECTED);
					break;
			}
		}

		/**
		 * Updates the first root deployment whose app-name attribute matches, using the state's
		 * ordinal directly as the module state.
		 */
		@Override
		public void applicationStateChanged(String appName, ActivityState state) {
			IServer server = getServer();
			for (IRootDeployment rd : server.getDeployments()) {					
				if (appName.equals(rd.getAttribute("app-name"))) {
					setModuleState(rd.getModulePath(), state.ordinal());
					break;
				}
			}
		}

		/**
		 * Sets the flag and wakes the loop, so it exits at its next check instead of after the
		 * full wait.
		 */
		public void stopMonitor() {
			stop = true;
			synchronized (this) {
				notify();
			}
		}

		/**
		 * Blocks the caller until the monitor completes a pass that began after this request,
		 * since check is reset at the start of a pass and the notifyAll comes at its end.
		 */
		public void updateState() {
			synchronized (this) {
				check = true;
				notifyAll();
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}

	}

}
