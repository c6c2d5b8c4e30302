/*
 * Shows a modal dialog with two fixed messages, a countdown label and a progress bar, and closes
 * itself once the countdown runs out. A java.util.Timer fires once a second; each tick moves to
 * the UI thread with asyncExec, advances the bar and schedules the next tick. When the bar would
 * reach its maximum, the dialog closes with return code 16; pressing the button closes it with
 * CANCEL_IDX. The nested wrapper opens the dialog on the display thread and keeps its return code.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class DelayedActionDialog extends PrivavikProductExpirationDialog2 {

	/**
	 * Return code of the dialog's only button; it differs from the 16 set when the countdown
	 * expires, so callers can tell the two endings apart.
	 */
	public static final int CANCEL_IDX = 10;
	
	private Timer scheduler = new Timer();
	private int seconds;
	private Label messageLabel;
	private ProgressBar progressBar;
	
	public DelayedActionDialog(Shell parentShell, int seconds) {
		super(parentShell, PrivavikCoreLicenseDialog.LicenseDialogMode.DELAYED_ACTION);
		this.seconds = seconds;
	}

	/**
	 * The links area is left empty and reduced to a single column.
	 */
	@Override protected void createLinks(Composite details) {
		((GridLayout)details.getLayout()).numColumns = 1;
	}
	
	@Override
	protected Object[] getPrimaryButtonDetails() {
		return new Object[] {"Cancel", CANCEL_IDX};
	}

	@Override
	protected void setShellTitleMessage() {
		title = "Time to upgrade to Webclipse Pro!";	
		primaryMessage = "You have used Webclipse Pro features for free for 8 days already this month. Why not upgrade now to a premium plan for as little as $29/year?";
		secondaryMessage = "Not only does a Premium plan give you unlimited access all month, you get other benefits like exclusive forums, and a Slack channel to communicate to developers of Webclipse!";
	}

	@Override
	protected void createDetailsArea(Composite area) {
		Label primaryLabel = createWrappedLabel(area);
		primaryLabel.setText(primaryMessage);
		
		Label secondaryLabel = createWrappedLabel(area);
		secondaryLabel.setText(secondaryMessage);
		
		messageLabel = createWrappedLabel(area);
		messageLabel.setText(buildCountdownMessage(seconds));
		
		progressBar = new ProgressBar(area, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(seconds);
		progressBar.setSelection(0);
		GridData gd = new GridData();
		gd.widthHint = titleWidth;
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		progressBar.setLayoutData(gd);
		
		// Only the first tick is scheduled here; each tick schedules the next one, so at most one
		// task is pending at a time.
		scheduler.schedule(new CountdownTask(), 1000);
	}	

	@Override
	protected void buttonPressed(int buttonId) {
		// The button id becomes the return code, so the Cancel button yields CANCEL_IDX.
		setReturnCode(buttonId);
		close();
	}
	
	private String buildCountdownMessage(int secondsLeft) {
		// Only 1 takes the singular, so 2 gives "2 seconds", 1 gives "1 second" and 0 gives "0
		// seconds".
		return MessageFormat.format("Action will be continued in {0} {1}.", secondsLeft, secondsLeft > 1 ? "seconds" : "second");
	}

	private class CountdownTask extends TimerTask {
		@Override
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// A tick can arrive after the dialog was closed by the button; returning here
					// without rescheduling ends the chain.
					if (progressBar.isDisposed())
						return;
					int nextSelection = progressBar.getSelection() + 1;
					// With seconds = 3 the label reads 2 and then 1 after the first two ticks, and
					// the third tick reaches 3 and closes, so the dialog lasts about the given
					// number of seconds.
					if (progressBar.getMaximum() == nextSelection) {
						setReturnCode(16);
						close();						
					} else {
						progressBar.setSelection(nextSelection);
						messageLabel.setText(buildCountdownMessage(seconds - progressBar.getSelection()));						
						scheduler.schedule(new CountdownTask(), 1000);						
					}
				}
			});			
		}
	}
	
	public static class DelayedActionDialogWrapper {
		private int returnCode;
		private int seconds;
		
		public DelayedActionDialogWrapper(int seconds) {			
			this.seconds = seconds;
		}
		
		public void openDialog() {
			// syncExec blocks the caller until the dialog has closed, so getReturnCode is only
			// meaningful after openDialog returns.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell shell = PlatformUIUtil.getActiveShell();
			        DelayedActionDialog dlg = new DelayedActionDialog(shell, seconds);
			        returnCode = dlg.open();
				}
			});
		}
		
		public int getReturnCode() {
			return returnCode;
		}
	}
}
