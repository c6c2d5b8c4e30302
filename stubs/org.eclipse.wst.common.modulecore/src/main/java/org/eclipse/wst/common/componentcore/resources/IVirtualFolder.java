// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;

public interface IVirtualFolder extends IVirtualResource {
	IVirtualFolder getFolder(String path);

	IVirtualFile getFile(String path);

	/**
	 * Null when nothing exists at the path.
	 */
	IVirtualResource findMember(String path);

	IVirtualResource[] members() throws CoreException;

	IContainer getUnderlyingFolder();
}
