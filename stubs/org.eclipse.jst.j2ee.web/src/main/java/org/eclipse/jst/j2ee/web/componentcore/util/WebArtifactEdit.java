// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.web.componentcore.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** An edit session on a jst.web module. */
public class WebArtifactEdit extends ArtifactEdit {
	protected WebArtifactEdit(IProject project, boolean forWrite) {
		super(project, forWrite);
	}

	/** Null unless the project has the jst.web facet. */
	public static WebArtifactEdit getWebArtifactEditForRead(IProject project) {
		try {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			if (faceted != null && ProjectFacetsManager.isProjectFacetDefined("jst.web")
					&& faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web"))) {
				return new WebArtifactEdit(project, false);
			}
		} catch (CoreException e) {
			// not a faceted project
		}
		return null;
	}
}
