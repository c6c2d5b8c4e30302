/*
 * Starts external watching through the active project's build task participant, found with
 * CodeBuildHandler.getActiveProject.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;

public class CodeStartWatchHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = CodeBuildHandler.getActiveProject();
		if (project == null) {
			return null;
		}
		
		// The participant is looked up again on each call rather than cached, so it always matches
		// the current selection or editor.
		BuildTaskParticipant participant = TasksService.getInstance().getBuildTaskParticipantFor(project);
		participant.ensureWatchingExternal();

		return null;
	}
	

	@Override
	public boolean isEnabled() {
		IProject project = CodeBuildHandler.getActiveProject();
		if (project == null) {
			return false;
		}
		
		BuildTaskParticipant participant = TasksService.getInstance().getBuildTaskParticipantFor(project);
		// Enabled only when the participant has a watch task and is not already watching
		// externally, the mirror of the stop handler's check, so at most one of the two is
		// enabled.
		if (participant.getWatchTask() != null) {
			if (participant.isWatchingExternal()) {
				return false;
			} else {
				return true;
			}
		}
		
		return false;
	}
}
