/*
 * Runs a shell command in a project's directory as a custom engine task, shown in a new panel that
 * is always revealed. After the task finishes, it refreshes the whole project so the workspace
 * picks up files the command changed.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition.ViperRuntimeKind;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions.ViperPanelKind;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions.ViperRevealKind;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class TerminalPlusUtil {
	
	public static void executeCommand(IProject project, String command, String... args) {
		// The task id is the current time in milliseconds, so two calls in the same millisecond
		// get the same id.
		ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(new Date().getTime()));
		task.setTaskName(project.getName());
		task.setLabel(project.getName());
		task.setWorkspaceFolder(project.getLocation().toOSString());
		task.setRuntime(ViperRuntimeKind.SHELL);
		
		// ALWAYS reveals the task output, and NEW gives every run its own panel.
		ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(true, true, ViperRevealKind.ALWAYS, ViperPanelKind.NEW);
		
		task.setPresentation(presentation);
		task.setCommand(command);
		// Varargs are null only when a caller passes an explicit null; an empty array is still set
		// as the args.
		if (args != null) {
			task.setArgs(args);
		}
		
		task.setWorkspaceFolder(project.getLocation().toOSString());
		
		// The exit code passed to the callback is ignored. The refresh runs whatever the result,
		// and is skipped if the project was deleted while the task ran.
		EngineService.getEngine().runCustomTask(task)
				.thenAccept((code) -> {
					if (project.exists()) {
						try {
							project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						} catch (CoreException ex) {
							// Refresh failures are logged, not thrown, because this runs in a
							// completion callback with no caller to receive them.
							CodeUI.getDefault().log(ex);
						}
					}
				});

	}

}
