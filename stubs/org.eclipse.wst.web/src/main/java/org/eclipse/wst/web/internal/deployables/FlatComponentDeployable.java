// Stand-in for WTP's web tools core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.web.internal.deployables;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

/** The deployable of a project's component: what a module of that project deploys. */
public class FlatComponentDeployable {
	protected final IProject project;
	protected final IVirtualComponent component;

	public FlatComponentDeployable(IProject project, IVirtualComponent component) {
		this.project = project;
		this.component = component;
	}

	public IVirtualComponent getComponent() {
		return component;
	}
}
