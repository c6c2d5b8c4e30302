// Stand-in for WTP's faceted project nature (org.eclipse.wst.common.project.facet.core.nature): it marks a
// project as faceted; the facets themselves are kept by ProjectFacetsManager in the project's settings.
package org.eclipse.wst.common.project.facet.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class FacetedProjectNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
