/*
 * Package-internal half of a server delegate: it holds the owning server and forwards state
 * changes to it. NodejsProjectServerType wires a new delegate by calling internalInitialize, which
 * stores the server and then runs the subclass's initialize hook, so getServer is null until then.
 */
package com.privavik.eclipse.modernweb.common.core.server.internal;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.BuildState;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public abstract class InternalNodejsProjectServerDelegate {

	private NodejsProjectServer server;

	void internalInitialize(NodejsProjectServer server) {
		this.server = server;
		initialize();
	}

	protected abstract void initialize();

	protected abstract ILaunchConfigurationWorkingCopy createNewLaunchConfig(
			INodejsProject project) throws CoreException;

	protected abstract String shortenName(String name);

	public INodejsProjectServer getServer() {
		return server;
	}

	protected void setServerState(ServerState state) {
		server.setServerState(state);
	}

	protected void setBuildState(BuildState state) {
		server.setBuildState(state);
	}

	/**
	 * Fires a STATE_CHANGED event for the server without altering its state.
	 */
	protected void notifyListeners() {
		NodejsProjectServersManagerImpl.getInstance().notifyListeners(
				NodejsProjectServersManagerImpl.ServerEventType.STATE_CHANGED, server);
	}

}
