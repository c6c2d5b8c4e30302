// Stand-in for WTP's faceted project template (outside code that no registry serves): only the members the parts call.
// A kind of new project: the facets it always has and the facet set it starts from.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

public interface IFacetedProjectTemplate {
	String getId();

	String getLabel();

	/** The facets a project of this template always has (the user cannot remove them). */
	Set<IProjectFacet> getFixedProjectFacets();

	/** The facet set a new project of this template starts from, or null. */
	IPreset getInitialPreset();
}
