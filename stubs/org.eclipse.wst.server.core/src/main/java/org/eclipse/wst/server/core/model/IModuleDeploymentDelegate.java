// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

import org.eclipse.wst.server.core.IModuleDeployment;

/** The part of a server that chooses how its modules are deployed. */
public interface IModuleDeploymentDelegate {
	DeployMode calculateDeployMode(IModuleDeployment deployment);

	boolean supports(DeployMode mode);
}
