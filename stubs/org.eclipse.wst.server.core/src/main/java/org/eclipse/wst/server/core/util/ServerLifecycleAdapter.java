// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.util;

import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;

/** A server lifecycle listener that does nothing; subclasses override what they need. */
public class ServerLifecycleAdapter implements IServerLifecycleListener {
	public void serverAdded(IServer server) {
	}

	public void serverChanged(IServer server) {
	}

	public void serverRemoved(IServer server) {
	}
}
