// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;

/** The part of a server type that starts, stops and watches its servers. */
public abstract class ServerBehaviourDelegate {
	private Server server;

	/** Called by the server that owns this behaviour. */
	public final void initialize(Server newServer, IProgressMonitor monitor) {
		server = newServer;
		initialize(monitor);
	}

	protected void initialize(IProgressMonitor monitor) {
		// nothing by default
	}

	public IServer getServer() {
		return server;
	}

	protected void setServerState(int state) {
		server.setServerState(state);
	}

	protected void setMode(String mode) {
		server.setMode(mode);
	}

	protected void setServerRestartState(boolean state) {
		server.setServerRestartState(state);
	}

	/** A folder of the state location for this server's files. */
	protected IPath getTempDirectory(boolean recycle) {
		IPath path = Platform.getStateLocation(Platform.getBundle("org.eclipse.wst.server.core")) //-NLS-1$
				.append("tmp").append(server.getId()); //-NLS-1$
		path.toFile().mkdirs();
		return path;
	}

	public IStatus canStart(String launchMode) {
		return Status.OK_STATUS;
	}

	public IStatus canRestart(String launchMode) {
		return Status.OK_STATUS;
	}

	public abstract void stop(boolean force);

	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy,
			IProgressMonitor monitor) throws CoreException {
		// nothing by default
	}

	/** Records a module's run state (IServer.STATE_*) on the server. */
	protected void setModuleState(org.eclipse.wst.server.core.IModule[] module, int state) {
		server.setModuleState(module, state);
	}

	/** Records a module's publish state (IServer.PUBLISH_STATE_*) on the server. */
	protected void setModulePublishState(org.eclipse.wst.server.core.IModule[] module, int state) {
		server.setModulePublishState(module, state);
	}

	/** Records the server's status (a problem to show with it, or null). */
	protected void setServerStatus(IStatus status) {
		server.setServerStatus(status);
	}

	/** Whether the module can be restarted on its own; not by default. */
	public boolean canRestartModule(org.eclipse.wst.server.core.IModule[] module) {
		return false;
	}

	public void startModule(org.eclipse.wst.server.core.IModule[] module, IProgressMonitor monitor) throws CoreException {
		// nothing by default
	}

	public void stopModule(org.eclipse.wst.server.core.IModule[] module, IProgressMonitor monitor) throws CoreException {
		// nothing by default
	}

	/** Restarts the server; by default it is stopped and started again. */
	public void restart(String launchMode) throws CoreException {
		server.restart(launchMode, (IServer.IOperationListener) null);
	}

	/** Called when the server goes away. */
	public void dispose() {
		// nothing by default
	}
}
