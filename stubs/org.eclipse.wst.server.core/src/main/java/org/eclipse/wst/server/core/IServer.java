// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;

public interface IServer {
	int STATE_UNKNOWN = 0;
	int STATE_STARTING = 1;
	int STATE_STARTED = 2;
	int STATE_STOPPING = 3;
	int STATE_STOPPED = 4;

	String getId();

	String getName();

	IRuntime getRuntime();

	ILaunch getLaunch();

	Object loadAdapter(Class<?> adapter, IProgressMonitor monitor);

	IServerType getServerType();

	int getServerState();

	IModule[] getModules();

	/** The modules deployed to the server. */
	IRootDeployment[] getDeployments();

	boolean getAttribute(String name, boolean defaultValue);

	IServerWorkingCopy createWorkingCopy();

	/** The host name the server runs on. */
	String getHost();

	/** The ports the server listens on. */
	ServerPort[] getServerPorts(IProgressMonitor monitor);

	void addServerListener(IServerListener listener);

	void removeServerListener(IServerListener listener);

	/** Told once when an asynchronous server or module operation has finished. */
	interface IOperationListener {
		void done(IStatus result);
	}

	/** The launch mode the server runs in (run, debug, profile), or null when it is stopped. */
	String getMode();

	/** Whether the server must be restarted for its configuration to apply. */
	boolean getServerRestartState();

	/** The time a start may take, in seconds. */
	int getStartTimeout();

	void start(String launchMode, IOperationListener listener);

	void restart(String launchMode, IOperationListener listener);

	/** The state (STATE_*) of a module on this server. */
	int getModuleState(IModule[] module);

	boolean getModuleRestartState(IModule[] module);

	IStatus canRestartModule(IModule[] module, IProgressMonitor monitor);

	void startModule(IModule[] module, IOperationListener listener);

	void restartModule(IModule[] module, IOperationListener listener);

	/** Starts the server in a launch mode; this plain form hands on to the operation form. */
	default void start(String launchMode, IProgressMonitor monitor) throws CoreException {
		start(launchMode, (IOperationListener) null);
	}

	/** Stops the server (force: at once, without a normal shutdown). */
	default void stop(boolean force) {
	}

	default void addPublishListener(IPublishListener listener) {
	}

	/** Publish kinds: only what changed, everything, as the server's settings say, everything after removing what was there. */
	int PUBLISH_INCREMENTAL = 1;
	int PUBLISH_FULL = 2;
	int PUBLISH_AUTO = 3;
	int PUBLISH_CLEAN = 4;

	/** Publishes the server's modules; this stand-in has no publishers, so nothing is sent. */
	default IStatus publish(int kind, IProgressMonitor monitor) {
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	default void removePublishListener(IPublishListener listener) {
	}
}
