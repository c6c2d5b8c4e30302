// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;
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
}
