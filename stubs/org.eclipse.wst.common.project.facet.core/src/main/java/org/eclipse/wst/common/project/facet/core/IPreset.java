// Stand-in for WTP's facet preset (outside code that no registry serves): only the members the parts call.
// A named set of facet versions that a new project can start from.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

public interface IPreset {
	String getId();

	Set<IProjectFacetVersion> getProjectFacets();
}
