// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IStatus;

/** Told when a server starts and finishes publishing its modules. */
public interface IPublishListener {
	void publishStarted(IServer server);

	void publishFinished(IServer server, IStatus status);
}
