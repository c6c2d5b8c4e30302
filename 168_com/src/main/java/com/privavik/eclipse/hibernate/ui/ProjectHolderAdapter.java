package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

import org.eclipse.core.resources.IProject;

/**
 * The invisible root of a folder selection tree, whose only child is the project: the wizard
 * pages' project holder, which also hands out its project.
 */
public class ProjectHolderAdapter extends NewCoreWizardPage.ProjectHolderAdapter {

	protected IProject _project;

	public ProjectHolderAdapter(IProject project) {
		super(project);
		_project = project;
	}

	public IProject getProject() {
		return _project;
	}
}
