// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.model.ActivityState;
import org.eclipse.wst.server.core.model.ModulePublishState;

/** A module as it is deployed to a server, with the modules deployed inside it. */
public interface IModuleDeployment {
	IModule getModule();

	/** The project the module comes from, or null for a binary module. */
	IProject getProject();

	List<? extends IModuleDeployment> getChildDeployments();

	/** The deployment this one is deployed inside, or null for a root deployment. */
	IModuleDeployment getParentDeployment();

	org.eclipse.wst.server.core.model.DeployMode getDeployMode();

	/** The server the module is deployed to. */
	IServer getServer();

	/** The module and its parents' modules, from the root down to this one. */
	IModule[] getModulePath();

	/** A string the server's publishing keeps for the deployment (app-name, ...), or null. */
	String getAttribute(String name);

	/** The problem of the last publish of the module, or null. */
	IStatus getModuleStatus();

	ModulePublishState getModulePublishState();

	/** The run state of the deployed module. */
	ActivityState getModuleState();
}
