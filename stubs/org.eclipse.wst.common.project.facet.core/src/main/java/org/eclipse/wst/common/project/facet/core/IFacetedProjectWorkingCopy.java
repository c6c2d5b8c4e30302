// Stand-in for WTP's IFacetedProjectWorkingCopy (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFacetedProjectWorkingCopy {
	void addProjectFacet(IProjectFacetVersion fv);

	/** Installs the facet versions added since the copy was made. */
	void commitChanges(IProgressMonitor monitor) throws CoreException;
}
