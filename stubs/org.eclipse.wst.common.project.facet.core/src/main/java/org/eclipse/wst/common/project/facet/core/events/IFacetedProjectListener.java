// Stand-in for the faceted project framework's project listener (outside code that no registry serves).
package org.eclipse.wst.common.project.facet.core.events;

public interface IFacetedProjectListener {
	void handleEvent(IFacetedProjectEvent event);
}
