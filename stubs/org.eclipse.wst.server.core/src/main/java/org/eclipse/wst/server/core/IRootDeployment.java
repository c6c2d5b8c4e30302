// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** A top-level module deployed to a server. */
public interface IRootDeployment extends IModuleDeployment {

	/** Changes how the module is deployed (the change applies on modifyDeployments and save). */
	void setDeployMode(org.eclipse.wst.server.core.model.DeployMode mode);
}
