// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;

/** A module as the Servers view shows it under its server: the server and the module path (parent first). */
public interface IServerModule {

	IServer getServer();

	IModule[] getModule();
}
