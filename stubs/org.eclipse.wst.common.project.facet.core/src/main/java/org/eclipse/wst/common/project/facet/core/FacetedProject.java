// Stand-in for the faceted project framework: the facets a project records in its settings file.
package org.eclipse.wst.common.project.facet.core;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;

final class FacetedProject implements IFacetedProject {
	private final IProject project;
	private final Set<IProjectFacetVersion> facets;

	FacetedProject(IProject project, Set<IProjectFacetVersion> facets) {
		this.project = project;
		this.facets = Collections.unmodifiableSet(facets);
	}

	public IProject getProject() {
		return project;
	}

	public Set<IProjectFacetVersion> getProjectFacets() {
		return facets;
	}

	public boolean hasProjectFacet(IProjectFacet facet) {
		return getProjectFacetVersion(facet) != null;
	}

	public IProjectFacetVersion getProjectFacetVersion(IProjectFacet facet) {
		for (IProjectFacetVersion v : facets) {
			if (v.getProjectFacet() == facet) {
				return v;
			}
		}
		return null;
	}

	public IProjectFacetVersion getInstalledVersion(IProjectFacet facet) {
		return getProjectFacetVersion(facet);
	}
}
