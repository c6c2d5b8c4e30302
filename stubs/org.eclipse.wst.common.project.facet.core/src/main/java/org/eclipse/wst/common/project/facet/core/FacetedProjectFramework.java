// Stand-in for the faceted project framework's FacetedProjectFramework (only the members the parts
// call).
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class FacetedProjectFramework {
	private FacetedProjectFramework() {
	}

	/** Whether the open project records its facets. */
	public static boolean isFacetedProject(IProject project) throws CoreException {
		return project.isAccessible() && project.getFile(ProjectFacetsManager.SETTINGS_FILE).exists();
	}
}
