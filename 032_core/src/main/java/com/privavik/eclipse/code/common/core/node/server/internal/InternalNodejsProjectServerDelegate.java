package com.privavik.eclipse.code.common.core.node.server.internal;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.ServerState;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public abstract class InternalNodejsProjectServerDelegate {

	private NodejsProjectServer server;

	/**
	 * The server is attached before initialize() runs, so initialize() can use getServer(). Until
	 * then, server is null and the state setters and notifyListeners would throw a
	 * NullPointerException.
	 */
	void internalInitialize(NodejsProjectServer server) {
		this.server = server;
		initialize();
	}

	protected abstract void initialize();
	
	/**
	 * Creates a new launch configuration instance for the given project.
	 * 
	 * @param project
	 *            the Nodejs project
	 * @return a new launch configuration instance
	 * @throws CoreException
	 */
	protected abstract ILaunchConfigurationWorkingCopy createNewLaunchConfig(
			INodejsProject project) throws CoreException;

	/**
	 * Returns the short name for a server. This name is usually used for UI
	 * display and doesn't include parts of the server's full name like the type
	 * name.
	 * 
	 * @return The short name of the server.
	 */
	protected abstract String shortenName(String name);
	
	public INodejsProjectServer getServer() {
		return server;
	}
	
	public void setServerState(ServerState state) {
	    server.setServerState(state);
	}
	
	protected void setBuildState(BuildState state) {
        server.setBuildState(state);
    }

	/**
	 * Notifies every listener registered with the manager, not only those added through this
	 * server.
	 */
	protected void notifyListeners() {
		NodejsProjectServersManagerImpl.getInstance().notifyListeners(
				NodejsProjectServersManagerImpl.ServerEventType.STATE_CHANGED,
				server);
	}

}
