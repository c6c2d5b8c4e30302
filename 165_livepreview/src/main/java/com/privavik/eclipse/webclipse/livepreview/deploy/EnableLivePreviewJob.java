/*
 * Switches live preview on for one server as a background job: it does a clean publish and then
 * clears the open-editor cache, always returning OK.
 */
package com.privavik.eclipse.webclipse.livepreview.deploy;

import com.privavik.eclipse.webclipse.livepreview.listeners.LPEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.IServer;

public class EnableLivePreviewJob extends Job {

	private final IServer server;

	public EnableLivePreviewJob(IServer server) {
		super("Enabling CodeLive " + server.getName() + " server");
		this.server = server;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The clean publish redeploys every file, so the injecting flat files are asked for their
		// content again.
		server.publish(IServer.PUBLISH_CLEAN, monitor);
		LPEditorManager.getInstance().clearOpenEditorCache();

		return Status.OK_STATUS;
	}
}
