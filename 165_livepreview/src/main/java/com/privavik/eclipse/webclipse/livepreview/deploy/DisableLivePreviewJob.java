/*
 * Runs the switch-off of live preview for one server as a background job. It can first do a clean
 * publish, then drops that server's deployments from the mapping service, removes listeners that
 * are no longer needed, and clears the open-editor cache. Each of the two fallible steps is caught
 * and logged on its own, so a failure in one still lets the later steps run and the job always
 * reports OK.
 */
package com.privavik.eclipse.webclipse.livepreview.deploy;

import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.webclipse.livepreview.listeners.LPEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.IServer;

public class DisableLivePreviewJob extends Job {

	private IServer server;
	/**
	 * The true default is always overwritten by the constructor argument.
	 */
	private boolean shouldPublish = true;

	public DisableLivePreviewJob(IServer server, boolean shouldPublish) {
		super("Disabling Live Preview...");
		this.server = server;
		this.shouldPublish = shouldPublish;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(shouldPublish()) {
			// A clean publish runs synchronously inside the job, so the cleanup below sees the
			// server after it finishes.
			server.publish(IServer.PUBLISH_CLEAN, monitor);
		}

		try {
			LPMappingService.getInstance().removeDeploymentsForServer(server, null);
		} catch (LivePreviewCoreException e) {
			Activator.getDefault().log(e);
		}
		try {
			LPEditorManager.getInstance().cleanupUnneededListeners();
		} catch (LivePreviewCoreException e) {
			Activator.getDefault().log(e);
		}

		// Runs even when both steps above failed.
		LPEditorManager.getInstance().clearOpenEditorCache();

		return Status.OK_STATUS;
	}

	public boolean shouldPublish() {
		return shouldPublish;
	}
}
