// Stand-in for WTP's faceted project creation data model properties (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.datamodel.properties;

import java.util.HashMap;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public interface IFacetProjectCreationDataModelProperties {
	/** The nested data model of each facet of the new project, keyed by facet id. */
	public static class FacetDataModelMap extends HashMap<String, IDataModel> {
		private static final long serialVersionUID = 1L;

		public IDataModel getFacetDataModel(String facetId) {
			return get(facetId);
		}
	}
}
