// Stand-in for the faceted project framework's project event (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core.events;

import org.eclipse.wst.common.project.facet.core.IFacetedProjectBase;

public interface IFacetedProjectEvent {
	enum Type {
		PROJECT_FACETS_CHANGED, TARGETED_RUNTIMES_CHANGED, TARGETABLE_RUNTIMES_CHANGED, VALIDATION_PROBLEMS_CHANGED, PRIMARY_RUNTIME_CHANGED
	}

	Type getType();

	/** The project or working copy that changed. */
	IFacetedProjectBase getWorkingCopy();
}
