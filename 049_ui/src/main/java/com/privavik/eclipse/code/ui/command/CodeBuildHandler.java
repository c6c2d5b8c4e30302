/*
 * Command handler that triggers validation for the project the user is working in, enabled only
 * while the tasks service has a build task participant for that project. getActiveProject finds
 * that project from a single selected element and falls back to the active editor's input. It is
 * public and static so the watch start and stop handlers find the project the same way.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.editor.actions.ValidationDialog;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;

public class CodeBuildHandler extends AbstractHandler {


	public CodeBuildHandler() {
	}
	

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// With no project found, the command does nothing and returns null.
		IProject project = getActiveProject();
		if (project == null) {
			return null;
		}

		ValidationDialog.triggerValidationFor(project);
		
		return null;
	}
	

	@Override
	public boolean isEnabled() {
		IProject project = getActiveProject();
		if (project == null) {
			return false;
		}
		
		// Only the presence of a participant decides enablement, not its state, and the lookup is
		// repeated on every enablement check.
		BuildTaskParticipant participant = TasksService.getInstance().getBuildTaskParticipantFor(project);
		if (participant != null) {
			return true;
		}
		
		return false;
	}

	public static IProject getActiveProject() {
		
		// return selected project if single selection
		
		IProject project = null;
		// Only a structured selection of exactly one element counts; a multi-selection falls
		// through to the editor lookup. Any exception, for example from a missing active window,
		// is swallowed and leaves project null.
		try {
			ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
					.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				if (ss.size() == 1) {
					Object selected = ss.getFirstElement();
					if (selected instanceof IAdaptable) {
						project = ((IAdaptable)selected).getAdapter(IProject.class);
					}
				}
			}
		} catch (Exception e) {}

		try {
			// In the editor fallback, the input's adapter is tried first, then the file behind a
			// file editor input; if both fail, null is returned.
			if (project == null) {
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.getActiveEditor();
				if (editor != null && editor.getEditorInput() != null) {
					IEditorInput input = editor.getEditorInput();
					project = input.getAdapter(IProject.class);
					if (project == null && input instanceof IFileEditorInput) {
						project = ((IFileEditorInput) input).getFile().getProject();
					}
				}
			}
		} catch (Exception e) {}
		
		return project;
	}
}
