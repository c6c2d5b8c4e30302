// Stand-in for JST's web facet install data model properties (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.web.project.facet;

import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetInstallDataModelProperties;

public interface IWebFacetInstallDataModelProperties extends IFacetInstallDataModelProperties {
	/** Whether the new module is added to an EAR project (a Boolean). */
	String ADD_TO_EAR = "IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR";

	/** The name of the EAR project the module is added to. */
	String EAR_PROJECT_NAME = "IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME";
}
