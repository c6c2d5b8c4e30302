// Stand-in for the faceted project framework's IProjectFacetVersion (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacetVersion {
	IProjectFacet getProjectFacet();

	String getVersionString();

	/**
	 * Two versions of one facet conflict: a project holds one version of a facet at a time.
	 */
	boolean conflictsWith(IProjectFacetVersion other);
}
