// Stand-in for the WTP validation UI (org.eclipse.wst.validation.ui, served by no registry): the Validate action of a
// resource's context menu. It validates the projects of the selected resources with the validation builder's job.
package org.eclipse.wst.validation.internal.ui;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.wst.validation.internal.ValBuilderJob;

public class ValidationMenuAction implements IActionDelegate {

	private final Set<IProject> projects = new LinkedHashSet<>();

	public void selectionChanged(IAction action, ISelection selection) {
		projects.clear();
		if (selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
				Object element = it.next();
				IResource resource = element instanceof IResource ? (IResource) element
						: element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IResource.class) : null;
				if (resource != null && resource.getProject() != null) {
					projects.add(resource.getProject());
				}
			}
		}
		if (action != null) {
			action.setEnabled(!projects.isEmpty());
		}
	}

	/** Validates every project of the last selection in the background. */
	public void run(IAction action) {
		for (IProject project : projects) {
			ValBuilderJob.validateProject(project, null, IncrementalProjectBuilder.FULL_BUILD);
		}
	}

	/** The projects the action validates. */
	public Set<IProject> getProjects() {
		return projects;
	}
}
