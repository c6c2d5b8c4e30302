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
}
