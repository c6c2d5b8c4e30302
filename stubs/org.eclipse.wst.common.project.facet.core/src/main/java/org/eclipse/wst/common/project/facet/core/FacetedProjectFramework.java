// Stand-in for the faceted project framework's FacetedProjectFramework (only the members the parts
// call).
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class FacetedProjectFramework {
	private FacetedProjectFramework() {
	}

	/** A working copy for a project not made yet: committing it creates the project it was named for and installs its facets. */
	public static IFacetedProjectWorkingCopy createNewProject() {
		return new FacetedProject(null, new java.util.LinkedHashSet<IProjectFacetVersion>()).createWorkingCopy();
	}

	/** Whether the open project records its facets. */
	public static boolean isFacetedProject(IProject project) throws CoreException {
		return project.isAccessible() && project.getFile(ProjectFacetsManager.SETTINGS_FILE).exists();
	}
}
