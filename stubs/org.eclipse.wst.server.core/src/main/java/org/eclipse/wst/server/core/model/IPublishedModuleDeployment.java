// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IServer;

/** A module deployment as a publish sees it: its output location, resources, delta and publish state. */
public interface IPublishedModuleDeployment extends IModuleDeployment {
	IServer getServer();

	IPublishedModuleDeployment getParentDeployment();

	List<IPublishedModuleDeployment> getChildDeployments();

	/** The output location, relative to the parent deployment's (absolute for a root), or null before the first publish. */
	String getLocation();

	void setLocation(String location);

	void setAttribute(String name, String value);

	/** Records the current deploy mode as the one published. */
	void storeDeployMode();

	ModuleDeltaKind getModuleDeltaKind();

	ModulePublishState getModulePublishState();

	void setModulePublishState(ModulePublishState state);

	void setModuleStatus(IStatus status);

	IModuleResource[] getResources();

	IModuleResourceDelta[] getPublishedResourceDelta();

	/** Records the run state of the deployed module. */
	void setModuleState(ActivityState state);
}
