// Stand-in for the EasyStruts library (no registry serves it): the tree element of a project that has no Struts support.
package org.easystruts;

import org.eclipse.core.resources.IProject;

public class NoStrutsSupportFound {

	private final IProject project;

	public NoStrutsSupportFound(IProject project) {
		this.project = project;
	}

	/** The name of the project without Struts support. */
	public String getProjectName() {
		return project.getName();
	}
}
