// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.IPath;

public interface IVirtualReference {
	IVirtualComponent getEnclosingComponent();

	/**
	 * Null when the referenced project or archive cannot be found.
	 */
	IVirtualComponent getReferencedComponent();

	String getArchiveName();

	IPath getRuntimePath();

	String getDependencyType();
}
