/*
 * Runs the interactive connect sequence: load stored settings, obtain a bot token (prompting on
 * the UI thread when none is stored), validate it, register for a session id when one is missing,
 * then open the web socket. A user job loops back to prompt again after a rejected token, while a
 * system job returns the failing status at once. Callers read isSuccess after the job finishes.
 */
package com.privavik.eclipse.code.slack;

import com.privavik.eclipse.code.slack.popup.actions.AuthorizationRunnable;
import com.privavik.eclipse.code.slack.popup.actions.MessagePopupRunnable;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class ConnectAndRegisterJob extends Job {

    private boolean success;

    public ConnectAndRegisterJob(boolean showProgress) {
        super("Connecting to slack...");
        if (showProgress) {
            setUser(true);
        } else {
            setSystem(true);
        }
    }
	
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Reset on each run so a failing rerun does not report an earlier success.
        success = false;
        SlackUtil.init();
        String token = SlackUtil.getToken();
        boolean validToken = false;
        while (!validToken) {
            if (token == null || token.isEmpty()) {
                Display display = PlatformUIUtil.getStandardDisplay();
                AuthorizationRunnable tokenRunnable = new AuthorizationRunnable();
                // Without a usable display no prompt appears, the token stays empty and the check
                // below ends the job with ERROR.
                if (display != null && !display.isDisposed()) {
                    display.syncExec(tokenRunnable);
                    // Choosing later ends the job with WARNING, not ERROR, and no token.
                    if (tokenRunnable.laterSelected()) {
                        return new Status(IStatus.WARNING, Activator.PLUGIN_ID, "Authorization postponed");
                    }
                    token = tokenRunnable.getBotToken();
                }
            }
            if (token == null || token.isEmpty()) {
                return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Authorization token not provided.");
            }
            IStatus status = SlackUtil.validateToken(token);
            if (!status.isOK()) {
                Activator.getDefault().getLog().log(status);
                if (isUser()) {
                    Display display = PlatformUIUtil.getStandardDisplay();
                    if (display != null && !display.isDisposed()) {
                        display.syncExec(new MessagePopupRunnable(display.getActiveShell(), "What a Bummer!", "We are unable to connect to Slack. Click OK to re-authorize Eclipse Code Sharing, consider also reviewing your Network Settings under General in Preferences.", "conneton.error"));
                    }
                    // Clearing the token makes the next pass prompt again instead of revalidating
                    // the rejected value.
                    token = null;
                    continue;
                } else {
                    return status;
                }
            }
            validToken = true;
            boolean shouldConnectToWS = true;
            // A failed registration is logged and skips the socket connect, yet success is still
            // set below because the token was valid.
            if (!SlackUtil.hasSessionId()) {
                IStatus registrationStatus = SlackUtil.registerAtPrivavik();
                if (!registrationStatus.isOK()) {
                    Activator.getDefault().log(registrationStatus);
                    shouldConnectToWS = false;
                }
            }
            if (shouldConnectToWS) {
                SlackUtil.connectToWebSocket();
            }
            success = true;
       } 
        return Status.OK_STATUS;
    }

    public boolean isSuccess() {
    	return success;
    }
}
