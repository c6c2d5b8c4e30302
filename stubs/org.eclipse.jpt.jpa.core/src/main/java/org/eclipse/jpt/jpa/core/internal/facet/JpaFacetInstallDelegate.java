// Stand-in for the JPA tools core: the JPA facet's install delegate; subclasses add their steps in execute_ (the stand-in
// itself installs nothing beyond the facet that the framework records).
package org.eclipse.jpt.jpa.core.internal.facet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class JpaFacetInstallDelegate implements IDelegate {

	public final void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
			throws CoreException {
		execute_(project, fv, config, monitor);
	}

	protected void execute_(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
			throws CoreException {
	}
}
