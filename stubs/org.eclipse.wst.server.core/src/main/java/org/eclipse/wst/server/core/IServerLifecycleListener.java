// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** Told when servers are added to, changed in or removed from the workspace. */
public interface IServerLifecycleListener {
	void serverAdded(IServer server);

	void serverChanged(IServer server);

	void serverRemoved(IServer server);
}
