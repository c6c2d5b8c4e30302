// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import java.util.List;

import org.eclipse.core.resources.IProject;

/** A module as it is deployed to a server, with the modules deployed inside it. */
public interface IModuleDeployment {
	IModule getModule();

	/** The project the module comes from, or null for a binary module. */
	IProject getProject();

	List<? extends IModuleDeployment> getChildDeployments();

	/** The deployment this one is deployed inside, or null for a root deployment. */
	IModuleDeployment getParentDeployment();

	org.eclipse.wst.server.core.model.DeployMode getDeployMode();
}
