/*
 * Background job that completes a share started by ShareToSlackAction. run only schedules a
 * ConnectAndRegisterJob. When that job finishes, the listener opens the target selection dialog on
 * the UI thread, sends the snippet with SlackUtil, optionally stores the chosen channel for the
 * project, and may show a confirmation with the shared line count. Errors are logged and reported
 * through MessagePopupRunnable, and the message map, project name and shell are shared across the
 * nested classes.
 */
package com.privavik.eclipse.webclipse.slack.popup.actions;

import com.privavik.eclipse.webclipse.slack.Activator;
import com.privavik.eclipse.webclipse.slack.ConnectAndRegisterJob;
import com.privavik.eclipse.webclipse.slack.SlackUtil;
import com.privavik.eclipse.webclipse.slack.ui.ConfirmationDialog;
import com.privavik.eclipse.webclipse.slack.ui.SlackTargetSelectionDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShareToSlackJob extends Job {

	private class ConnectJobListener extends JobChangeAdapter {

		public ConnectJobListener() {

		}

		@Override
		public void done(IJobChangeEvent event) {
			// Runs on the thread that finished the connect job, not the UI thread, so every dialog
			// below is marshalled through the display.
			if (!connectAndRegisterJob.isSuccess()) {
				return;
			}

			Display display = shell.getDisplay();
			DisplayDialogRunnable dialogRunnable = new DisplayDialogRunnable();
			if (display == null || display.isDisposed()) {
				return;
			} else {
				// syncExec blocks until the dialog closes, so its choices are ready to read on the
				// next line.
				display.syncExec(dialogRunnable);
				if(dialogRunnable.isCanceled()){
					return;// Canceled!!
				}
			}

			String selectedChannel = dialogRunnable.getSelectedChannels();
			String selectedChannelID = dialogRunnable.getSelectedChannelID();
			String comment = dialogRunnable.getComment();
			
			String destSlackID = null;
			// The channel ID is used only when a channel name was chosen; otherwise destSlackID
			// stays null and nothing is sent.
			if (selectedChannel != null && !selectedChannel.isEmpty()) {
				destSlackID = selectedChannelID;
			}

			if (destSlackID == null) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "No targets found"));
				return;
			}

			try {
				IStatus status = SlackUtil.sendFile(message, destSlackID,
						comment);

				if (!status.isOK()) {
					Activator.getDefault().getLog().log(status);
					if (display != null && !display.isDisposed()) {
						display.syncExec(new MessagePopupRunnable(
								shell,
								"Oh shoot!",
								"An unexpected problem was hit trying to communicate with the Slack servers. Details are in the error log, but perhaps just try again in a bit!",
								MessagePopupRunnable.CONNECTION_ERROR_TYPE));
					}
					return;
				}

			} catch (UnsupportedEncodingException e) {
				Activator.getDefault().getLog()
						.log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Unable to notify Slack due unsupported Encoding: UTF-8", e));
				if (display != null && !display.isDisposed()) {
					display.asyncExec(new MessagePopupRunnable(shell, "What a Bummer!",
									"An unexpected problem was hit trying to send the code snippet. Details are in the error log.",
									MessagePopupRunnable.GENERAL_ERROR_TYPE));
				}
				return;
			}
				
			//save mapping
			if(dialogRunnable.getRemember()){
				saveSelection(selectedChannel);
			}
			
			String lines = message.get("lines");
			
			int init=-1, last=-1;
			Pattern pattern = Pattern.compile("lines\\s\\d+-\\d+");
			Matcher matcher = pattern.matcher(lines);
			if(matcher.find()){
				String lineResult = matcher.group(0);
				lineResult = lineResult.substring(lineResult.lastIndexOf("lines ") +"lines ".length());
				init = Integer.parseInt(lineResult.substring(0,lineResult.lastIndexOf("-")));
				last = Integer.parseInt(lineResult.substring(lineResult.lastIndexOf("-")+1));
			}else{
				pattern = Pattern.compile("line\\s\\d+");
				matcher = pattern.matcher(lines);
				if(matcher.find()){
					String lineResult = matcher.group(0);
					lineResult = lineResult.substring(lineResult.lastIndexOf("line ") +"line ".length());
					init = last = Integer.parseInt(lineResult);
				}				
				
			}
			
			int lines2 = last - init +1;

			if (SlackUtil.showConfirmation()) {
				display = shell.getDisplay();
				if (display != null && !display.isDisposed()) {
					// The count and channel are shown only when SlackUtil's confirmation setting
					// is on.
					display.syncExec(new InformationDialogRunnable(lines2, selectedChannel));
				}
			}
		}

		private void saveSelection(String selectedChannel) {

			// The latest selection needs both a channel and a project, while storeChannels runs
			// for any non-empty project even when the channel is null or empty.
			if (selectedChannel != null && !selectedChannel.isEmpty() && project != null && !project.isEmpty()) {
				SlackUtil.setLatestSelected(selectedChannel, project);					
			}
			if (project != null && !project.isEmpty()) {
				SlackUtil.storeChannels(selectedChannel, project);
			}
			
		}

	}

	protected class InformationDialogRunnable implements Runnable {
		private String channel;
		private int lines;

		public InformationDialogRunnable(int lines, String channel) {
			this.lines = lines;
			this.channel = channel;
		}

		@Override
		public void run() {
			ConfirmationDialog confirmationDialog = new ConfirmationDialog(
					shell, lines, channel);
			confirmationDialog.open();
		}

	}

	private class DisplayDialogRunnable implements Runnable {

		private SlackTargetSelectionDialog dialog;

		@Override
		public void run() {
			// The dialog is created here, so the getters below may only be called after run has
			// executed on the UI thread.
			dialog = new SlackTargetSelectionDialog(shell, project);
			dialog.open();
		}
		
		public boolean isCanceled(){
			return dialog.isCanceled();
		}
		
		public boolean getRemember(){
			return dialog.getRemember();
		}

		public String getSelectedChannels() {
			return dialog.getSelectedChannels();
		}
		
		public String getSelectedChannelID() {
			return dialog.getSelectedChannelID();
		}
		
		public String getComment(){
			return dialog.getComment();
		}
	}

	private HashMap<String, String> message;
	private String project;
	private ConnectAndRegisterJob connectAndRegisterJob;
	private Shell shell;

	/**
	 * Expects the map built by ShareToSlackAction. The project is the text before the first slash
	 * of sourceFile, so "demo/src/A.java" gives "demo"; it is empty when sourceFile equals
	 * filename or has no slash.
	 */
	public ShareToSlackJob(HashMap<String, String> message, Shell shell) {
		super("Sharing to Slack...");
		this.message = message;

		this.shell = shell;
		String sourceFile = message.get("sourceFile");
		
		if(sourceFile.equals(message.get("filename"))) {
			project = "";
		}else{
			project = ""; 

			int index=sourceFile.indexOf("/");

			if(index>=0){
				project = sourceFile.substring(0, index);
			}
		}


	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// Returns OK at once; the rest of the share happens in ConnectJobListener after the
		// connect job ends, and connectAndRegisterJob is kept so the listener can check isSuccess.
		connectAndRegisterJob = new ConnectAndRegisterJob(false);
		connectAndRegisterJob.addJobChangeListener(new ConnectJobListener());
		connectAndRegisterJob.schedule();

		return Status.OK_STATUS;

	}

	@Override
	protected void canceling() {
		super.canceling();
		// Reports the job as finished with a cancel status when cancellation is requested.
		done(Status.CANCEL_STATUS);
	}
}
