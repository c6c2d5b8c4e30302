// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

public interface IServer {
	int STATE_UNKNOWN = 0;
	int STATE_STARTING = 1;
	int STATE_STARTED = 2;
	int STATE_STOPPING = 3;
	int STATE_STOPPED = 4;

	String getId();

	IServerType getServerType();

	int getServerState();

	IModule[] getModules();

	boolean getAttribute(String name, boolean defaultValue);

	IServerWorkingCopy createWorkingCopy();
}
