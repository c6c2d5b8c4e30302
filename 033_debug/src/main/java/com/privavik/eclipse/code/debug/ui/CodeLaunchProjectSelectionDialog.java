package com.privavik.eclipse.code.debug.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Asks for the open project whose launch.json a new launch configuration goes to.
 */
public class CodeLaunchProjectSelectionDialog extends ElementListSelectionDialog {

	public CodeLaunchProjectSelectionDialog(Shell shell) {
		super(shell, new ResourcesLabelProvider());
		setTitle("New CodeMix Launch Configuration");
		setMessage("Select the project for the launch configuration:");
		setMultipleSelection(false);
		setElements(getOpenProjects().toArray());
	}

	static List<IProject> getOpenProjects() {
		List<IProject> projects = new ArrayList<>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				projects.add(project);
			}
		}
		return projects;
	}

	/** The chosen project, or null when none was chosen. */
	public IProject getSelectedProject() {
		Object first = getFirstResult();
		return first instanceof IProject ? (IProject) first : null;
	}
}
