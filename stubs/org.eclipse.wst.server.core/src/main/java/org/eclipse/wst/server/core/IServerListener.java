// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** Told of changes to one server's state, publish state or modules. */
public interface IServerListener {
	void serverChanged(ServerEvent event);
}
