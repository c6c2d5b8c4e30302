/*
 * Refactoring participant that vetoes a project rename while any server for that project is
 * running. initialize records the renamed element's project in a static field, and checkConditions
 * then looks up that project's servers. On the first running server it queues an error dialog on
 * the UI thread and aborts the refactoring by throwing OperationCanceledException. createChange
 * returns null, so the participant adds no change of its own.
 */
package com.privavik.eclipse.code.server.ui.rename;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ProjectServerManager;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectRenameServerParticipant extends RenameParticipant {

	/**
	 * Static, so every instance shares it; it keeps its last value when the element is not a
	 * resource.
	 */
	private static IProject project = null;

	public ProjectRenameServerParticipant() {
		super();
	}

	/**
	 * Always returns true, so the participant takes part in every rename it is registered for.
	 */
	protected boolean initialize(Object element) {
		CodeService.getService().getDirtyEditors();
		if (element instanceof IResource) {
			IResource resource = (IResource) element;
			project = resource.getProject();
		}
		return true;
	}

	public String getName() {
		return "CodeMix Rename Participant";
	}

	public RefactoringStatus checkConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws OperationCanceledException {
		List<ICodeServer> projectServers = ProjectServerManager.getInstance()
				.getServersFor(project);
		for (ICodeServer server : projectServers) {
			if (server.isServerRunning()) {
				// The dialog is queued with asyncExec, so it is shown after the exception below
				// has already left this method; its shell comes from the active editor when one
				// exists, else from the display's active shell.
				Display.getDefault().asyncExec(() -> {
					Shell shell = null;
					if (CodeUIUtil.getActiveWorkbenchPage() != null
							&& CodeUIUtil.getActiveWorkbenchPage().getActiveEditor() != null) {
						shell = CodeUIUtil.getActiveWorkbenchPage()
								.getActiveEditor().getSite().getShell();
					} else {
						shell = Display.getDefault().getActiveShell();
					}
					PlatformUIUtil
							.openMessageDialog(
									1,
									shell,
									"Rename Project",
									"The requested Rename operation can not be completed as there is a running server for "
											+ project.getName()
											+ ". To proceed, you must first stop the running server from the servers view.",
									1,
									new String[] { "Cancel" });
				});
				throw new OperationCanceledException(
						"Cancelled rename of project.");
			}
		}
		return new RefactoringStatus();
	}

	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		return null;
	}

}
