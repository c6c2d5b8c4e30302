// Stand-in for WTP's Java EE server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.server.core;

import org.eclipse.wst.server.core.IModule;

/** An enterprise application (jst.ear) as an adapter of its module: the modules it holds. */
public interface IEnterpriseApplication {
	IModule[] getModules();
}
