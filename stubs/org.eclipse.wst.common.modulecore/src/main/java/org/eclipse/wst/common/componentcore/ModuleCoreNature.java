// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/** The module core nature (registered in plugin.xml) that marks a flexible project. */
public class ModuleCoreNature implements IProjectNature {
	public static final String MODULE_NATURE_ID = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	/**
	 * A flexible project is an open project with the module core nature.
	 */
	public static boolean isFlexibleProject(IProject project) {
		try {
			return project != null && project.isAccessible() && project.hasNature(MODULE_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	private IProject project;

	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject theProject) {
		this.project = theProject;
	}
}
