// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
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

	/** Publish states of a module: unknown, in sync, changed files to send, to be sent whole. */
	int PUBLISH_STATE_UNKNOWN = 0;
	int PUBLISH_STATE_NONE = 1;
	int PUBLISH_STATE_INCREMENTAL = 2;
	int PUBLISH_STATE_FULL = 3;

	/** The publish state (PUBLISH_STATE_*) of a module on this server. */
	int getModulePublishState(IModule[] module);

	String getAttribute(String name, String defaultValue);

	/** Whether this is a working copy of a server (see IServerWorkingCopy). */
	default boolean isWorkingCopy() {
		return this instanceof IServerWorkingCopy;
	}

	/** The deployment of the project's module, or null when the project is not deployed here. */
	default IRootDeployment getDeployment(IProject project) {
		for (IRootDeployment deployment : getDeployments()) {
			if (project != null && project.equals(deployment.getProject()))
				return deployment;
		}
		return null;
	}

	/** Adds a listener told only of the events whose kind has a bit of the mask. */
	default void addServerListener(final IServerListener listener, final int eventMask) {
		addServerListener(new IServerListener() {
			public void serverChanged(ServerEvent event) {
				if ((event.getKind() & eventMask) != 0)
					listener.serverChanged(event);
			}

			/** Equal to the wrapped listener, so that removeServerListener(listener) removes it. */
			public boolean equals(Object other) {
				return other == this || other == listener;
			}

			public int hashCode() {
				return listener.hashCode();
			}
		});
	}

	/** Publishes (some of) the server's modules and tells the listener when done. */
	default void publish(int kind, List<IModule[]> modules, IAdaptable info, IOperationListener listener) {
		IStatus result = publish(kind, (IProgressMonitor) null);
		if (listener != null)
			listener.done(result);
	}

	/** Restarts the server in a launch mode; this plain form hands on to the operation form. */
	default void restart(String launchMode, IProgressMonitor monitor) throws CoreException {
		restart(launchMode, (IOperationListener) null);
	}
}
