// Stand-in for WTP's faceted project conversion (outside code that no registry serves): only the members the parts call.
// Converts a project to the faceted form: the faceted nature and an (empty) facet settings file, under a progress dialog.
package org.eclipse.wst.common.project.facet.ui.internal;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class ConvertProjectToFacetedFormRunnable {
	private ConvertProjectToFacetedFormRunnable() {
	}

	public static void runInProgressDialog(Shell shell, final IProject project) {
		try {
			new ProgressMonitorDialog(shell).run(false, false, monitor -> {
				try {
					IProjectDescription description = project.getDescription();
					if (!description.hasNature(IFacetedProject.NATURE_ID)) {
						String[] natures = Arrays.copyOf(description.getNatureIds(), description.getNatureIds().length + 1);
						natures[natures.length - 1] = IFacetedProject.NATURE_ID;
						description.setNatureIds(natures);
						project.setDescription(description, monitor);
					}
					ProjectFacetsManager.create(project, true, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException) {
				ErrorDialog.openError(shell, "Convert to Faceted Form", null, ((CoreException) e.getCause()).getStatus());
			}
		} catch (InterruptedException e) {
			// not cancelable
		}
	}
}
