// Stand-in for the faceted project framework's IProjectFacetVersion (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public interface IProjectFacetVersion {
	IProjectFacet getProjectFacet();

	String getVersionString();

	/**
	 * Two versions of one facet conflict: a project holds one version of a facet at a time.
	 */
	boolean conflictsWith(IProjectFacetVersion other);

	/**
	 * The definition of the action of this type on this version, given the facets of the project;
	 * throws CoreException when the version has no such action.
	 */
	IActionDefinition getActionDefinition(Set<IProjectFacetVersion> base, IFacetedProject.Action.Type type) throws CoreException;
}
