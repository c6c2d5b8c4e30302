package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.IServer;

/**
 * Publishes a server again after live preview's settings for its files changed, so the deployed
 * copies are instrumented (or plain) to match. Only the changed resources are sent.
 */
public class RepublishJob extends Job {

	private final IServer server;

	public RepublishJob(IServer server) {
		super("Republishing " + server.getName() + " for Live Preview");
		this.server = server;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return server.publish(IServer.PUBLISH_INCREMENTAL, monitor);
	}
}
