// Stand-in for WTP's faceted project creation data model properties (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.datamodel.properties;

import java.util.HashMap;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public interface IFacetProjectCreationDataModelProperties {
	/** The property holding the facet actions chosen besides those of the working copy (a Set of IFacetedProject.Action). */
	String FACET_ACTION_MAP = "IFacetProjectCreationDataModelProperties.FACET_ACTION_MAP";

	/** The property holding the FacetDataModelMap. */
	String FACET_DM_MAP = "IFacetProjectCreationDataModelProperties.FACET_DM_MAP";

	/** The property holding the runtime the new project targets (an IRuntime). */
	String FACET_RUNTIME = "IFacetProjectCreationDataModelProperties.FACET_RUNTIME";

	/** The name of the nested model of the plain project (name and location). */
	String NESTED_PROJECT_DM = "IFacetProjectCreationDataModelProperties.NESTED_PROJECT_DM";

	/** The property holding the new project's IFacetedProjectWorkingCopy. */
	String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY";

	/** The nested data model of each facet of the new project, keyed by facet id. */
	public static class FacetDataModelMap extends HashMap<String, IDataModel> {
		private static final long serialVersionUID = 1L;

		public IDataModel getFacetDataModel(String facetId) {
			return get(facetId);
		}
	}
}
