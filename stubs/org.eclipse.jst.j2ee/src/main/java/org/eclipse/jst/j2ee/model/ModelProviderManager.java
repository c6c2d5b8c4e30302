// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.j2ee.model.internal.WebXmlModelProvider;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class ModelProviderManager {
	/**
	 * A provider for the descriptor that the facet version names. The web module descriptor
	 * (WEB-INF/web.xml) has a model; other modules give a provider with no model.
	 */
	public static IModelProvider getModelProvider(IProject project, IProjectFacetVersion facetVersion) {
		if (facetVersion != null && "jst.web".equals(facetVersion.getProjectFacet().getId())) {
			return new WebXmlModelProvider(project, facetVersion.getVersionString());
		}
		return new WebXmlModelProvider(project, null);
	}
}
