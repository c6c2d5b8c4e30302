// Stand-in for WTP's Java EE server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.server.core;

import org.eclipse.wst.server.core.IModule;

/** A Web module (jst.web) as an adapter of its module: the modules packed into it. */
public interface IWebModule {
	IModule[] getModules();
}
