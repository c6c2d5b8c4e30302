/*
 * Background job that gets a Slack token, validates it, registers for a session id when none is
 * stored, and then opens the web socket through SlackUtil. When the token is missing, it asks the
 * user on the UI thread through AuthorizationRunnable. When validation fails and the job is
 * user-visible, it shows an error popup and loops back to ask again. Callers read isSuccess after
 * the job ends to learn whether a valid token was reached.
 */
package com.privavik.eclipse.webclipse.slack;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.slack.popup.actions.AuthorizationRunnable;
import com.privavik.eclipse.webclipse.slack.popup.actions.MessagePopupRunnable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class ConnectAndRegisterJob extends Job {

    /**
     * True only once a token has validated; it is set even if registration fails and the web
     * socket is skipped.
     */
    private boolean success;

    /**
     * showProgress makes this a user job, which also turns on the re-authorize loop in run;
     * otherwise it is a hidden system job.
     */
    public ConnectAndRegisterJob( boolean showProgress ) {
        super("Connecting to slack...");
        if (showProgress) {
            setUser(true);
        } else {
            setSystem(true);
        }
    }

    protected IStatus run(IProgressMonitor monitor) {
        // Reset first so that a rerun of the same instance does not report an earlier success.
        success = false;
        SlackUtil.init();

        String token = SlackUtil.getToken();
        boolean validToken = false;

        while (!validToken) {
            if (token == null || token.isEmpty()) {
                Display display = PlatformUIUtil.getStandardDisplay();
                AuthorizationRunnable tokenRunnable = new AuthorizationRunnable();
                // syncExec blocks this job until the dialog closes, so the token can be read on
                // the next lines. Without a live display the token stays empty and the job ends
                // with the error below.
                if (display != null && !display.isDisposed()) {
                    display.syncExec(tokenRunnable);
                    if (tokenRunnable.laterSelected())
                        return new Status(IStatus.WARNING, Activator.PLUGIN_ID, "Authorization postponed");
                    token = tokenRunnable.getBotToken();
                }
            }
            if (token == null || token.isEmpty())
                return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Authorization token not provided.");
            IStatus status = SlackUtil.validateToken(token);
            if (!status.isOK()) {
                Activator.getDefault().getLog().log(status);
                if( isUser() ) {
                    // ask the user to enter the token again
                    Display display = PlatformUIUtil.getStandardDisplay();
                    if( display != null && !display.isDisposed() )
                        display.syncExec(new MessagePopupRunnable(display.getActiveShell(), "What a Bummer!", "We are unable to connect to Slack. Click OK to re-authorize Eclipse Code Sharing, consider also reviewing your Network Settings under General in Preferences.", "conneton.error"));
                    // Clearing the token forces the authorization dialog on the next pass of the
                    // loop.
                    token = null;
                    continue;
                }
                return status;
            }
            validToken = true;
            boolean shouldConnectToWS = true;
            // A registration failure is logged but does not fail the job; only the web socket
            // connection is skipped.
            if(!SlackUtil.hasSessionId()) {
                IStatus registrationStatus = SlackUtil.registerAtPrivavik();
                if (!registrationStatus.isOK()) {
                    Activator.getDefault().log(registrationStatus);
                    shouldConnectToWS = false;
                }
            }
            if (shouldConnectToWS) SlackUtil.connectToWebSocket();
            success = true;
        }
        return Status.OK_STATUS;
    }

    public boolean isSuccess() {
        return success;
    }
}
