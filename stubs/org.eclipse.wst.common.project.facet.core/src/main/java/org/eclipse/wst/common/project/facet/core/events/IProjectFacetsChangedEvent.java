// Stand-in for the faceted project framework's facets-changed event (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core.events;

import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/** The event of type PROJECT_FACETS_CHANGED. */
public interface IProjectFacetsChangedEvent extends IFacetedProjectEvent {
	/** The facets that stay in the project with another version: their new versions. */
	Set<IProjectFacetVersion> getFacetsWithChangedVersions();
}
