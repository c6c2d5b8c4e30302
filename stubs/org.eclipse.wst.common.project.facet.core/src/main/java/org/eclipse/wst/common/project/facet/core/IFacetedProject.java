// Stand-in for the faceted project framework's IFacetedProject (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IFacetedProject extends IFacetedProjectBase {
	IProject getProject();

	/**
	 * The installed version of the facet, or null when the project does not have it.
	 */
	IProjectFacetVersion getInstalledVersion(IProjectFacet facet);

	/** The runtime the project targets first, or null. */
	IRuntime getPrimaryRuntime();

	/** Records the facet version as installed in the project's settings file; config is not used. */
	void installProjectFacet(IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException;

	IFacetedProjectWorkingCopy createWorkingCopy();
}
