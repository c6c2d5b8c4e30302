/*
 * Background job that clears markers from project files whose extension entered or left the set
 * validated by the build and watch tasks. In one workspace operation under the marker rule,
 * ExtensionChangeVisitor deletes non-task markers and fills matchingFiles; afterwards
 * ValidationFileIndex drops those files.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.problem.ValidationFileIndex;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class ExtensionChangeJob extends Job {
	final BuildTaskParticipant participant;
	private final Set matchingFiles;
	private final Set changedExtensions;

	ExtensionChangeJob(BuildTaskParticipant participant, String name, Set matchingFiles,
			Set changedExtensions) {
		super(name);
		this.participant = participant;
		this.matchingFiles = matchingFiles;
		this.changedExtensions = changedExtensions;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			workspace.run(m -> {
				participant.project.accept(new ExtensionChangeVisitor(ExtensionChangeJob.this, changedExtensions, matchingFiles),
						IResource.DEPTH_INFINITE, false);
			}, workspace.getRuleFactory().markerRule(participant.project), IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
			// The index is untouched when no project file carries a changed extension.
			if (!matchingFiles.isEmpty()) {
				ValidationFileIndex.INSTANCE.remove(matchingFiles);
			}
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
		return Status.OK_STATUS;
	}
}
