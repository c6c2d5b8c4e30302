// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface IJ2EEFacetConstants {
	String ENTERPRISE_APPLICATION = "jst.ear";
	String APPLICATION_CLIENT = "jst.appclient";
	String EJB = "jst.ejb";
	String DYNAMIC_WEB = "jst.web";
	String UTILITY = "jst.utility";
	String JCA = "jst.connector";
	String WEBFRAGMENT = "jst.webfragment";

	IProjectFacet ENTERPRISE_APPLICATION_FACET = ProjectFacetsManager.getProjectFacet(ENTERPRISE_APPLICATION);
	IProjectFacetVersion ENTERPRISE_APPLICATION_12 = ENTERPRISE_APPLICATION_FACET.getVersion("1.2");
	IProjectFacetVersion ENTERPRISE_APPLICATION_13 = ENTERPRISE_APPLICATION_FACET.getVersion("1.3");
	IProjectFacetVersion ENTERPRISE_APPLICATION_14 = ENTERPRISE_APPLICATION_FACET.getVersion("1.4");
	IProjectFacetVersion ENTERPRISE_APPLICATION_50 = ENTERPRISE_APPLICATION_FACET.getVersion("5.0");
	IProjectFacetVersion ENTERPRISE_APPLICATION_60 = ENTERPRISE_APPLICATION_FACET.getVersion("6.0");
	IProjectFacetVersion ENTERPRISE_APPLICATION_70 = ENTERPRISE_APPLICATION_FACET.getVersion("7.0");

	IProjectFacet APPLICATION_CLIENT_FACET = ProjectFacetsManager.getProjectFacet(APPLICATION_CLIENT);
	IProjectFacetVersion APPLICATION_CLIENT_12 = APPLICATION_CLIENT_FACET.getVersion("1.2");
	IProjectFacetVersion APPLICATION_CLIENT_13 = APPLICATION_CLIENT_FACET.getVersion("1.3");
	IProjectFacetVersion APPLICATION_CLIENT_14 = APPLICATION_CLIENT_FACET.getVersion("1.4");
	IProjectFacetVersion APPLICATION_CLIENT_50 = APPLICATION_CLIENT_FACET.getVersion("5.0");
	IProjectFacetVersion APPLICATION_CLIENT_60 = APPLICATION_CLIENT_FACET.getVersion("6.0");
	IProjectFacetVersion APPLICATION_CLIENT_70 = APPLICATION_CLIENT_FACET.getVersion("7.0");

	IProjectFacet EJB_FACET = ProjectFacetsManager.getProjectFacet(EJB);
	IProjectFacetVersion EJB_11 = EJB_FACET.getVersion("1.1");
	IProjectFacetVersion EJB_20 = EJB_FACET.getVersion("2.0");
	IProjectFacetVersion EJB_21 = EJB_FACET.getVersion("2.1");
	IProjectFacetVersion EJB_30 = EJB_FACET.getVersion("3.0");
	IProjectFacetVersion EJB_31 = EJB_FACET.getVersion("3.1");
	IProjectFacetVersion EJB_32 = EJB_FACET.getVersion("3.2");

	IProjectFacet DYNAMIC_WEB_FACET = ProjectFacetsManager.getProjectFacet(DYNAMIC_WEB);
	IProjectFacetVersion DYNAMIC_WEB_22 = DYNAMIC_WEB_FACET.getVersion("2.2");
	IProjectFacetVersion DYNAMIC_WEB_23 = DYNAMIC_WEB_FACET.getVersion("2.3");
	IProjectFacetVersion DYNAMIC_WEB_24 = DYNAMIC_WEB_FACET.getVersion("2.4");
	IProjectFacetVersion DYNAMIC_WEB_25 = DYNAMIC_WEB_FACET.getVersion("2.5");
	IProjectFacetVersion DYNAMIC_WEB_30 = DYNAMIC_WEB_FACET.getVersion("3.0");
	IProjectFacetVersion DYNAMIC_WEB_31 = DYNAMIC_WEB_FACET.getVersion("3.1");

	IProjectFacet UTILITY_FACET = ProjectFacetsManager.getProjectFacet(UTILITY);
	IProjectFacetVersion UTILITY_FACET_10 = UTILITY_FACET.getVersion("1.0");

	IProjectFacet JCA_FACET = ProjectFacetsManager.getProjectFacet(JCA);
	IProjectFacetVersion JCA_10 = JCA_FACET.getVersion("1.0");
	IProjectFacetVersion JCA_15 = JCA_FACET.getVersion("1.5");
	IProjectFacetVersion JCA_16 = JCA_FACET.getVersion("1.6");
	IProjectFacetVersion JCA_17 = JCA_FACET.getVersion("1.7");

	IProjectFacet WEBFRAGMENT_FACET = ProjectFacetsManager.getProjectFacet(WEBFRAGMENT);
	IProjectFacetVersion WEBFRAGMENT_30 = WEBFRAGMENT_FACET.getVersion("3.0");
	IProjectFacetVersion WEBFRAGMENT_31 = WEBFRAGMENT_FACET.getVersion("3.1");
}
