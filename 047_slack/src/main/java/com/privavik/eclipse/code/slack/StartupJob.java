/*
 * Performs the silent startup connect: load settings, stop if no token is stored, validate it,
 * register for a session id when none exists, then open the web socket. Every path returns OK with
 * failures only logged, so unlike the interactive connect job nothing is shown to the user and no
 * prompt is raised.
 */
package com.privavik.eclipse.code.slack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class StartupJob extends Job {

    public StartupJob(String name) {
		super(name);
		setSystem(true);
	}

	protected IStatus run(IProgressMonitor monitor) {
        SlackUtil.init();
        String token = SlackUtil.getToken();
        if (token == null || token.isEmpty()) {
            return Status.OK_STATUS;
        }
        IStatus tokenStatus = SlackUtil.validateToken(token);
        if (!tokenStatus.isOK()) {
            Activator.getDefault().log(tokenStatus);
            return Status.OK_STATUS;
        }
        if (!SlackUtil.hasSessionId()) {
            IStatus status = SlackUtil.registerAtPrivavik();
            if (!status.isOK()) {
                Activator.getDefault().log(status);
                return Status.OK_STATUS;
            }
        }
        SlackUtil.connectToWebSocket();
        return Status.OK_STATUS;
     }
}
