// Stand-in for WTP's facet install data model properties (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.datamodel.properties;

public interface IFacetInstallDataModelProperties extends IFacetDataModelProperties {
}
