// Stand-in for the faceted project framework's IFacetedProjectBase (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

public interface IFacetedProjectBase {
	Set<IProjectFacetVersion> getProjectFacets();

	boolean hasProjectFacet(IProjectFacet facet);

	/**
	 * The installed version of the facet, or null when the project does not have it.
	 */
	IProjectFacetVersion getProjectFacetVersion(IProjectFacet facet);
}
