/*
 * Job that makes sure a session id exists, creates the shared web socket client if there is none,
 * and connects it with the session id as connection_id.
 */
package com.privavik.eclipse.webclipse.slack;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ConnectToWebSocketJob extends Job {
	public ConnectToWebSocketJob() {
		super("Connecting to Eclipse Code Sharing's Web Socket");
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		if (!SlackUtil.hasSessionId()) {
			IStatus status = SlackUtil.registerAtPrivavik();
			if (!status.isOK()) return status;
		}

		if (SlackUtil.getSession() == null) {
			SlackUtil.setSession(new SlackWebSocketClient());
		}

		try {
			if (!SlackUtil.getSession().isConnected()) {
				SlackUtil.getSession().connect(
						MessageFormat.format("wss://ws.codeshare.example/?connection_id={0}", SlackUtil.getSessionId()));
			}
		} catch (Exception e) {
			// Drops the client on failure so the next run builds a fresh one.
			SlackUtil.setSession(null);
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unable to connect to Slack using configured network settings", e);
		}
		return Status.OK_STATUS;
	}
}
