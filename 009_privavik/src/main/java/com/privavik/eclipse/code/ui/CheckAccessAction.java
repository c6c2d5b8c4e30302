/*
 * Starts the shared phone-home job to look for a recent purchase and shows a "Checking Access..."
 * page while it runs. The job's status is routed to checkAccessResult, which subclasses implement.
 * The action is enabled only while the user is logged in.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.login.ProcessingControlProvider;
import com.privavik.eclipse.code.personal.IPhoningUICallback;
import com.privavik.eclipse.code.personal.PhoningHomeJob;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class CheckAccessAction extends ContentAction {

	private IControlContainer container;

	public CheckAccessAction(IControlContainer container) {
		super("<a>Check Access</a> to enable a recent Personal License purchase",
		    LinkIcon.CheckAccess);
		this.container = container;
	}

	@Override
	public void execute() {
		container.showContent(new ProcessingControlProvider("Checking Access..."));
		PhoningHomeJob job = PhoningHomeJob.getDefault();
		// Installs this action's callback on the shared default job before scheduling, so that
		// this action receives the job's status.
		job.setUICallback(new IPhoningUICallback() {

			public void resultObtained(IStatus status) {
				checkAccessResult(status);
			}
		});
		// Schedules only when the job is idle or sleeping. cancel clears a sleeping run so that
		// schedule starts a fresh one. A job that is already waiting or running is left alone.
		if (job.getState() == Job.NONE || job.getState() == Job.SLEEPING) {
			job.cancel();
			job.schedule();
		}
	}

	protected abstract void checkAccessResult(IStatus status);

	@Override
	public boolean isEnabled() {
		return ViperCore.getDefault().isLoggedIn();
	}
}
