// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): the BIRT
// runtime facet, which this bundle's plugin.xml defines.
package org.eclipse.birt.integration.wtp.ui.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface IBirtFacetConstants {

	IProjectFacet BIRT_RUNTIME_FACET = ProjectFacetsManager.getProjectFacet("birt.runtime");

	IProjectFacetVersion BIRT_RUNTIME_FACET_CUR_VER = BIRT_RUNTIME_FACET.getVersion("2.5.2");
}
