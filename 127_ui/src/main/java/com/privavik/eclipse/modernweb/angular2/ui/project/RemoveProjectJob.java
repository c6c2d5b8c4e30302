/*
 * Background job that deletes a project with the force flag set. If the project no longer exists
 * it does nothing and returns OK, so a second job scheduled for the same project is harmless. A
 * CoreException during deletion is logged and returned as an ERROR status whose message asks the
 * user to remove the project manually.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RemoveProjectJob extends Job {

	private IProject project;

	public RemoveProjectJob(IProject project) {
		// The job name includes the project name, so the constructor needs a non-null project.
		super("Cleaning up project '" + project.getName() + "'");
		this.project = project;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (project.exists()) {
			try {
				project.delete(true, monitor);
			} catch (CoreException e) {
				Status status = new Status(
						IStatus.ERROR,
						"com.privavik.eclipse.modernweb.angular2.ui",
						"Could not remove the project '" + project.getName() + "', please remove it manually", e);
				Angular2UIPlugin.getDefault().log(status);
				return status;
			}
		}
		return Status.OK_STATUS;
	}

}
