// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a project's own validation settings.
package org.eclipse.wst.validation.internal.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.validation.Validator;

public class ProjectPreferences {
	private final IProject project;
	private final boolean override;
	private final boolean suspend;

	public ProjectPreferences(IProject project, boolean override, boolean suspend, Validator[] validators) {
		this.project = project;
		this.override = override;
		this.suspend = suspend;
	}

	public IProject getProject() {
		return project;
	}

	public boolean getOverride() {
		return override;
	}

	public boolean getSuspend() {
		return suspend;
	}
}
