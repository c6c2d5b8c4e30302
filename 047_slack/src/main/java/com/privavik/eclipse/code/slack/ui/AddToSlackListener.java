package com.privavik.eclipse.code.slack.ui;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.code.slack.ConnectAndRegisterJob;
import com.privavik.eclipse.code.slack.SlackUtil;
import com.privavik.eclipse.webclipse.slack.ui.AuthSuccessDialog;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * On selection, opens the Slack authentication dialog. If connecting was requested and
 * authentication succeeded, it then schedules a connect-and-register job.
 */
public class AddToSlackListener extends SelectionAdapter {

    private Shell parent;
    private boolean connect;
    
    private class ConnectJobListener extends JobChangeAdapter {
        
        private ConnectAndRegisterJob connectAndRegisterJob;

        public ConnectJobListener(ConnectAndRegisterJob connectAndRegisterJob) {
            this.connectAndRegisterJob = connectAndRegisterJob;
        }
        
        /**
         * Job notifications can arrive off the UI thread, so the success dialog is opened through
         * syncExec on the display.
         */
        public void done(IJobChangeEvent event) {
            // Only a successful job shows the success dialog; a failed job shows nothing.
            if(!connectAndRegisterJob.isSuccess()) {
                return;
            }
            final Shell shell = PlatformUIUtil.getActiveShell();
            Display display = shell.getDisplay();
            if (display == null || display.isDisposed()) {
                return;
            }
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    AuthSuccessDialog authSuccessDialog = new AuthSuccessDialog(shell);
                    authSuccessDialog.open();
                }});
        }
    }

    public AddToSlackListener(Shell parent, boolean connect){
        this.parent = parent;
        this.connect = connect;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AuthenticationDialog authenticationDialog = new AuthenticationDialog(parent);
        // open() blocks until the dialog's shell is disposed, so the authentication check below
        // sees its outcome.
        authenticationDialog.open();
        if(SlackUtil.isAuthenticated() && connect) {
            ConnectAndRegisterJob connectAndRegisterJob = new ConnectAndRegisterJob(true);
            connectAndRegisterJob.addJobChangeListener(new ConnectJobListener(connectAndRegisterJob));
            connectAndRegisterJob.schedule();
        }
        if(e.getSource() instanceof Button){
            Button button = (Button) e.getSource();
            // The match is on the label text. Only a button captioned "Add to Slack" disposes the
            // parent shell.
            if("Add to Slack".equals(button.getText())){
                parent.dispose();
            }
        }
    }

}
