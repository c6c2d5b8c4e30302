/*
 * Background job that deletes a project from the workspace and reports the result as an IStatus. A
 * project that no longer exists is skipped and counts as success; a deletion failure is logged and
 * returned as an error status that asks the user to remove the project by hand.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.ui.AngularUI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RemoveProjectJob extends Job {

	private IProject project;

	public RemoveProjectJob(IProject project) {
		super("Cleaning up project '" + project.getName() + "'");
		this.project = project;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (this.project.exists()) {
				// Passes force as true, so files that are out of sync with the workspace do not
				// stop the deletion.
				this.project.delete(true, monitor);
			}
		} catch (CoreException e) {
			// The same status is logged and returned, so the job framework also sees the failure.
			IStatus statusError = new Status(
					IStatus.ERROR,
					"com.privavik.eclipse.code.angular.ui",
					"Could not remove the project '"
							+ this.project.getName()
							+ "', please remove it manually", e);
			AngularUI.getDefault().log(statusError);
			return statusError;
		}
		return Status.OK_STATUS;
	}

}
