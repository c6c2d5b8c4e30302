// Stand-in for the faceted project framework: the facets a project records in its settings file.
package org.eclipse.wst.common.project.facet.core;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

final class FacetedProject implements IFacetedProject {
	private final IProject project;
	private final Set<IProjectFacetVersion> facets;

	private final IRuntime primaryRuntime;

	FacetedProject(IProject project, Set<IProjectFacetVersion> facets) {
		this(project, facets, null);
	}

	FacetedProject(IProject project, Set<IProjectFacetVersion> facets, IRuntime primaryRuntime) {
		this.project = project;
		this.facets = Collections.unmodifiableSet(facets);
		this.primaryRuntime = primaryRuntime;
	}

	public IRuntime getPrimaryRuntime() {
		return primaryRuntime;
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
