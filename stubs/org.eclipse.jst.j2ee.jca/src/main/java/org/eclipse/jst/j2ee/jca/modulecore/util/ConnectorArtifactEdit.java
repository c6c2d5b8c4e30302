// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.jca.modulecore.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** An edit session on a jst.connector module. */
public class ConnectorArtifactEdit extends ArtifactEdit {
	protected ConnectorArtifactEdit(IProject project, boolean forWrite) {
		super(project, forWrite);
	}

	/** Null unless the project has the jst.connector facet. */
	public static ConnectorArtifactEdit getConnectorArtifactEditForRead(IProject project) {
		try {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			if (faceted != null && ProjectFacetsManager.isProjectFacetDefined("jst.connector")
					&& faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.connector"))) {
				return new ConnectorArtifactEdit(project, false);
			}
		} catch (CoreException e) {
			// not a faceted project
		}
		return null;
	}
}
