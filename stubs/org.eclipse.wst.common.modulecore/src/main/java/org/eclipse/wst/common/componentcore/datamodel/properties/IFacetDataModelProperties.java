// Stand-in for WTP's facet data model properties (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.datamodel.properties;

public interface IFacetDataModelProperties {
	/** The project whose facets change, by name. */
	String FACET_PROJECT_NAME = "IFacetDataModelProperties.FACET_PROJECT_NAME";

	/** The id of the facet the model installs. */
	String FACET_ID = "IFacetDataModelProperties.FACET_ID";

	/** The facet version the model installs (an IProjectFacetVersion); the name is spelled as WTP spells it. */
	String FACET_VERSION = "IFacetDataModelPropeties.FACET_VERSION";
}
