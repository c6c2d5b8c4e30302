/*
 * Makes sure a session id exists, registering for one if needed, then reuses or creates the shared
 * socket client and connects it with that id in the query string. Any exception clears the shared
 * client so the next run builds a new one, and the job returns ERROR carrying the cause.
 */
package com.privavik.eclipse.code.slack;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ConnectToWebSocketJob extends Job {
		
	public ConnectToWebSocketJob() {
		super("Connecting to Eclipse Code Sharing's Web Socket");
	}
	
    public IStatus run(IProgressMonitor monitor) {
		if (!SlackUtil.hasSessionId()) {
			IStatus status = SlackUtil.registerAtPrivavik();
			if (!status.isOK()) {
				return status;
			}
		}
		if (SlackUtil.getSession() == null) {
			SlackUtil.setSession(new SlackWebSocketClient());
		}
		try {
			if (!SlackUtil.getSession().isConnected()) {
				SlackUtil.getSession().connect(MessageFormat.format("wss://code-sharing.example/?connection_id={0}", SlackUtil.getSessionId()));
			}
		} catch (Exception e) {
			SlackUtil.setSession(null);
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unable to connect to Slack using configured network settings", e);
		}
		return Status.OK_STATUS;		
	}
	
}
