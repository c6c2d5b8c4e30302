// Stand-in for the JavaScript development tools' project nature (org.eclipse.wst.jsdt.core.jsNature): it marks a
// project as a JavaScript project; this stand-in builds no script model for it.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class JavaProject implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
