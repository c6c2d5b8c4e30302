// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.Server;

/** The part of a server type that holds its settings and says which modules it can run. */
public abstract class ServerDelegate {
	private Server server;

	/** Called by the server that owns this delegate. */
	public final void initialize(Server newServer, IProgressMonitor monitor) {
		server = newServer;
		initialize();
	}

	protected void initialize() {
		// nothing by default
	}

	public void dispose() {
		// nothing by default
	}

	public IServer getServer() {
		return server;
	}

	/** The working copy this delegate edits, or null when it belongs to a saved server. */
	public IServerWorkingCopy getServerWorkingCopy() {
		return server instanceof IServerWorkingCopy ? (IServerWorkingCopy) server : null;
	}

	protected final String getAttribute(String id, String defaultValue) {
		return server.getAttribute(id, defaultValue);
	}

	protected final int getAttribute(String id, int defaultValue) {
		return server.getAttribute(id, defaultValue);
	}

	protected void setAttribute(String id, String value) {
		server.setAttribute(id, value);
	}

	protected final void setAttribute(String id, int value) {
		server.setAttribute(id, Integer.valueOf(value));
	}

	/** Gives a new server its default settings. */
	public void setDefaults(IProgressMonitor monitor) {
		// nothing by default
	}

	public void importRuntimeConfiguration(IRuntime runtime, IProgressMonitor monitor) throws CoreException {
		// nothing by default
	}

	public void saveConfiguration(IProgressMonitor monitor) throws CoreException {
		// nothing by default
	}

	public void configurationChanged() {
		// nothing by default
	}

	/** The ports the server listens on. */
	public ServerPort[] getServerPorts() {
		return server.getServerPorts(null);
	}

	public abstract IStatus canModifyModules(IModule[] add, IModule[] remove);

	public abstract IModule[] getChildModules(IModule[] module);

	public abstract IModule[] getRootModules(IModule module) throws CoreException;

	public abstract void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException;
}
