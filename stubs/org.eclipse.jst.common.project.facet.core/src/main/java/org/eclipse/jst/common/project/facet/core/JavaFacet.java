// Stand-in for WTP's Java facet constants (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.project.facet.core;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class JavaFacet {
	public static final String ID = "java";
	public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet(ID);
	public static final IProjectFacetVersion VERSION_1_3 = FACET.getVersion("1.3");
	public static final IProjectFacetVersion VERSION_1_4 = FACET.getVersion("1.4");
	public static final IProjectFacetVersion VERSION_1_5 = FACET.getVersion("5.0");
	public static final IProjectFacetVersion VERSION_1_6 = FACET.getVersion("6.0");
	public static final IProjectFacetVersion VERSION_1_7 = FACET.getVersion("1.7");

	private JavaFacet() {
	}
}
