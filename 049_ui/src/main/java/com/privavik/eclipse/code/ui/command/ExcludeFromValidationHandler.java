/*
 * For each resource in the current selection, adds its project-relative path to that project's
 * validation exclude patterns, saves the updated set and schedules a background job that removes
 * the plugin's code-problem markers from the resource and everything under it. Items that are not
 * resources are skipped. Paths that are already excluded are skipped too, so running the command
 * twice neither saves settings again nor schedules another job.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExcludeFromValidationHandler extends AbstractHandler {

	public ExcludeFromValidationHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection structuredSelection = HandlerUtil.getCurrentStructuredSelection(event);
		for (Object selection : structuredSelection.toList()) {
			if (selection instanceof IResource) {
				IResource resource = (IResource) selection;
				IProject project = resource.getProject();
				ProjectValidationSettings projectValidationSettings = ValidationSettingsService.getInstance()
						.getProjectSettingsFor(project);
				// The path is relative to the project, e.g. a folder src/gen in project P is
				// stored as src/gen, so patterns stay valid if the project moves.
				String resourcePath = resource.getProjectRelativePath().toString();
				Set<String> excludedPaths = projectValidationSettings.getExcludePatterns();
				// Only a new path triggers a save and marker removal. A repeated exclusion leaves
				// the settings untouched.
				if (!excludedPaths.contains(resourcePath)) {
					excludedPaths.add(resourcePath);

					// The whole set, including the new path, is written back as an array.
					projectValidationSettings
							.saveExcludePatterns(excludedPaths.toArray(new String[excludedPaths.size()]));

					removeMarkers(resource);
				}
			}
		}
		return null;
	}

	private void removeMarkers(final IResource resource) {
		// Marker deletion runs as a Job so that walking a large folder does not block the command.
		Job job = new Job("Removing markers") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The resource can be closed or deleted before the job runs, so inaccessible
				// resources are skipped.
				if (resource.isAccessible()) {
					try {
						// Passing false removes only markers of exactly this type, not subtypes;
						// DEPTH_INFINITE reaches every child of a folder or project.
						resource.deleteMarkers("com.privavik.eclipse.code.ui.codeProblem", false, IResource.DEPTH_INFINITE);
					} catch (CoreException e) {
						CodeUI.getDefault().log(e);
					}
				}
				// Errors are only logged, so the job reports OK even when deletion failed.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
