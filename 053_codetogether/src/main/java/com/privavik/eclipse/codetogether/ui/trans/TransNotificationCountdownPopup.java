/*
 * Shows a notification pop-up whose message pattern takes the remaining seconds as its first
 * argument. open starts a system job that runs every second: on the UI thread it decrements the
 * count and either refreshes the message or, at zero, disposes the shell and sets return code -1.
 * The job stops once the count reaches zero or the shell is gone.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;

/**
 * A pop-up whose message counts down the seconds until it closes itself
 */
public class TransNotificationCountdownPopup extends TransNotificationPopup {

	
	private int secondsToWait;
	private String messagePattern;

	public TransNotificationCountdownPopup(ITransDialogBrandingProvider branding,
			Shell parentShell, int secondsToWait, String dialogTitle,
			String dialogMessage, int dialogImageType,
			String[] dialogLinkLabels) {
		// The first message is formatted with the full count before the job starts: with the
		// pattern "Closing in {0}s" and 5, it reads "Closing in 5s".
		super(branding, parentShell, dialogTitle, MessageFormat.format(dialogMessage, secondsToWait),
				dialogImageType, dialogLinkLabels);
		this.messagePattern = dialogMessage;
		this.secondsToWait = secondsToWait;
		
	}
	
	public int open() {
		Job job = new Job("Countdown") {

			protected IStatus run(IProgressMonitor monitor) {
				final Shell shell = getShell();
				// If the shell was closed by other means, the job ends without rescheduling, which
				// ends the countdown.
				if(shell == null || shell.isDisposed() || shell.getDisplay() == null) {
					return Status.OK_STATUS;
				}
				if(shell.isDisposed()) {
					return Status.OK_STATUS;
				}
				
				shell.getDisplay().syncExec(new Runnable() {

					public void run() {
						secondsToWait--;
						if (secondsToWait == 0) {
							shell.dispose();
							setReturnCode(-1);
						} else {
							updateMessage();
						}
					}
				});
				// Read after syncExec returns, so it sees the decrement just made on the UI
				// thread.
				if(secondsToWait > 0) {
					schedule(1000);
				}
				return Status.OK_STATUS;
			}
			
		};
		job.setSystem(true);
		// The first tick comes one second after open, matching the count shown in the initial
		// message.
		job.schedule(1000);
		return super.open();
	}
	
	
	
	protected void updateMessage() {
		setMessage(MessageFormat.format(messagePattern, secondsToWait));
	}
}
