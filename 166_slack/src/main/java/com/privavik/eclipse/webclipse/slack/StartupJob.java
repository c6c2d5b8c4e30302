/*
 * Hidden system job that reconnects at startup when a token is already stored. It validates the
 * token, registers for a session id if none exists, and opens the web socket. Unlike
 * ConnectAndRegisterJob, it never prompts the user; each failure is only logged and the job still
 * returns OK.
 */
package com.privavik.eclipse.webclipse.slack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class StartupJob extends Job {
    public StartupJob(String name) {
        super(name);
        setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        SlackUtil.init();

        String token = SlackUtil.getToken();
        if (token == null || token.isEmpty())
            return Status.OK_STATUS;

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
