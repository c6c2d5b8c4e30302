// Stand-in for WTP's dynamic web project creation model (outside code that no registry serves): only the members the parts call.
// The model of a new dynamic web project: a faceted project that must have the Java and the dynamic web module facets.
package org.eclipse.jst.j2ee.internal.web.archive.operations;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.datamodel.FacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

public class WebFacetProjectCreationDataModelProvider extends FacetProjectCreationDataModelProvider {

	public void init() {
		super.init();
		Collection<IProjectFacet> requiredFacets = new ArrayList<IProjectFacet>();
		requiredFacets.add(JavaFacet.FACET);
		requiredFacets.add(IJ2EEFacetConstants.DYNAMIC_WEB_FACET);
		setProperty(REQUIRED_FACETS_COLLECTION, requiredFacets);
	}
}
