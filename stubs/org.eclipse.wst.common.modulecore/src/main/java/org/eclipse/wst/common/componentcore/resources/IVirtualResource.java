// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IVirtualResource {
	int FILE = 0x10;
	int FOLDER = 0x20;
	int COMPONENT = 0x40;

	int getType();

	String getName();

	IPath getRuntimePath();

	IPath getWorkspaceRelativePath();

	IResource getUnderlyingResource();

	/** Every project resource the runtime path maps to, the first mapping first. */
	IResource[] getUnderlyingResources();

	IVirtualComponent getComponent();
}
