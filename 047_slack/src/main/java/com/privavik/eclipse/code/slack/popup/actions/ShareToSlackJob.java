/*
 * Background job that sends a prepared snippet map to a Slack channel. Its run only schedules a
 * ConnectAndRegisterJob; the rest happens in ConnectJobListener once that job finishes. The
 * listener opens a channel dialog on the UI thread, sends the file through SlackUtil, may remember
 * the choice per project, and can show a confirmation with the number of shared lines. Dialogs use
 * syncExec so their results can be read as soon as the call returns.
 */
package com.privavik.eclipse.code.slack.popup.actions;

import com.privavik.eclipse.code.slack.Activator;
import com.privavik.eclipse.code.slack.ConnectAndRegisterJob;
import com.privavik.eclipse.code.slack.SlackUtil;
import com.privavik.eclipse.code.slack.ui.ConfirmationDialog;
import com.privavik.eclipse.code.slack.ui.SlackTargetSelectionDialog;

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

	private HashMap<String, String> message;

	private Shell shell;

	private ConnectAndRegisterJob connectAndRegisterJob;
	
	/**
	 * Project name derived from the snippet's source path. It is empty when the source is not a
	 * workspace file or contains no slash.
	 */
	private String project;

	private class ConnectJobListener extends JobChangeAdapter {
		public ConnectJobListener() {
		}

		public void done(IJobChangeEvent event) {
			// A failed connection ends the share without sending anything or showing a popup from
			// here.
			if ( !connectAndRegisterJob.isSuccess() ) {
				return;
			}
			
			Display display = shell.getDisplay();
			
			DisplayDialogRunnable dialogRunnable = new DisplayDialogRunnable();
			if (display != null && !display.isDisposed()) {
				// syncExec blocks until the dialog closes, so the getters below see the user's
				// final choice.
				display.syncExec(dialogRunnable);

				if(dialogRunnable.isCanceled())
					return;
			} else {
				return;
			}
						
			String selectedChannel = dialogRunnable.getSelectedChannels();
			String selectedChannelID = dialogRunnable.getSelectedChannelID();
			String comment = dialogRunnable.getComment();
			String target = null;
			// The channel ID is used only when a channel name was chosen; otherwise the error is
			// logged and nothing is sent.
			if (selectedChannel != null && !selectedChannel.isEmpty()) {
				target = selectedChannelID;
			}

			if(target == null) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "No targets found")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			try {
				IStatus result = SlackUtil.sendFile(message, target, comment);
				if (!result.isOK()) {
					Activator.getDefault().getLog().log(result);
		          
					if (display != null && !display.isDisposed()) {
		                display.syncExec(new MessagePopupRunnable(shell,
		                		"Oh shoot!", "An unexpected problem was hit trying to communicate with the Slack servers. Details are in the error log, but perhaps just try again in a bit!", MessagePopupRunnable.CONNECTION_ERROR_TYPE)); //$NON-NLS-1$ //$NON-NLS-2$
		           }
		           
		           return;
				}
		     } catch (UnsupportedEncodingException e) {
		    	 Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", 
							"Unable to notify Slack due unsupported Encoding: UTF-8", e)); //$NON-NLS-1$ //$NON-NLS-2$
		    	 
				// Unlike the failure popup above, this one is queued with asyncExec, and the
				// listener returns without waiting for it.
				if(display != null && !display.isDisposed()) {
					display.asyncExec(new MessagePopupRunnable(shell, "What a Bummer!", "An unexpected problem was hit trying to send the code snippet. Details are in the error log.", 
							MessagePopupRunnable.GENERAL_ERROR_TYPE));
				}
				
				return;
		      }

			// The selection is remembered only after a successful send.
			if (dialogRunnable.getRemember()) {
				saveSelection(selectedChannel);				
			}
			
			String lines = message.get("lines"); //$NON-NLS-1$

			Pattern pattern = Pattern.compile("lines\\s\\d+-\\d+"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(lines);
			int from = -1;
			int to = -1;
			if (matcher.find()) {
				String match = matcher.group(0);
				String linesRange = match.substring(match.lastIndexOf("lines ") + "lines ".length());  //$NON-NLS-1$//$NON-NLS-2$
				from = Integer.parseInt(linesRange.substring(0, linesRange.lastIndexOf("-"))); //$NON-NLS-1$
				to = Integer.parseInt(linesRange.substring(linesRange.lastIndexOf("-") + 1)); //$NON-NLS-1$
			} else {
				pattern = Pattern.compile("line\\s\\d+"); //$NON-NLS-1$
				matcher = pattern.matcher(lines);
				if (matcher.find()) {
					String match = matcher.group(0);
					String line = match.substring(match.lastIndexOf("line ") + "line ".length());  //$NON-NLS-1$//$NON-NLS-2$
					from = to = Integer.parseInt(line);
				}
			}
			int total = to - from + 1;

			if ( SlackUtil.showConfirmation() ) {
				display= shell.getDisplay();
				
				if (display != null && !display.isDisposed()) {
					display.syncExec(new InformationDialogRunnable(total, selectedChannel));
				}
			}
		}

		private void saveSelection(String selectedChannel) {
			// The latest selection is stored only when both a channel and a project exist. The
			// channel list is stored whenever a project is known, even if the channel is empty.
			if ( selectedChannel != null && !selectedChannel.isEmpty() && project != null && !project.isEmpty() )
				SlackUtil.setLatestSelected(selectedChannel, project);
			
			if ( project != null && !project.isEmpty() )
				SlackUtil.storeChannels(selectedChannel, project);
		}
	}

	protected class InformationDialogRunnable implements Runnable {
		
		private String channel;
		private int lines;
		
		public InformationDialogRunnable(int lines, String channel) {
			this.lines = lines;
			this.channel = channel;
		}

		public void run() {
			ConfirmationDialog confirmationDialog = new ConfirmationDialog(shell, lines, channel);
			confirmationDialog.open();
		}
	}

	private class DisplayDialogRunnable implements Runnable {
		
		private SlackTargetSelectionDialog dialog;

		public void run() {
			dialog = new SlackTargetSelectionDialog(shell, project);
			dialog.open();
		}

		/**
		 * These getters read the dialog created in run, so they may be called only after run has
		 * executed.
		 */
		public boolean isCanceled() {
			return dialog.isCanceled();
		}

		public boolean getRemember() {
			return dialog.getRemember();
		}

		public String getSelectedChannels() {
			return dialog.getSelectedChannels();
		}

		public String getSelectedChannelID() {
			return dialog.getSelectedChannelID();
		}

		public String getComment() {
			return dialog.getComment();
		}
	}

	public ShareToSlackJob(HashMap<String, String> message, Shell shell) {
		super("Sharing to Slack..."); //$NON-NLS-1$
		this.message = message;
		this.shell = shell;
		// A source of "proj/src/A.java" gives project "proj". A source equal to the file name,
		// which is set when the input is not a workspace file, gives "".
		String source = message.get("sourceFile"); //$NON-NLS-1$
		if( source.equals( message.get("filename") ) ) //$NON-NLS-1$
			project = ""; //$NON-NLS-1$
		else
		{
			project = ""; //$NON-NLS-1$
	        int slashIndex = source.indexOf("/"); //$NON-NLS-1$
	        if (slashIndex >= 0) 
	            project = source.substring(0, slashIndex); 
		}
	}
	
	/**
	 * Returns OK at once; the outcome of the share is not reflected in this job's status.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		connectAndRegisterJob = new ConnectAndRegisterJob(false);
		connectAndRegisterJob.addJobChangeListener(new ConnectJobListener());
		connectAndRegisterJob.schedule();			

	    return Status.OK_STATUS;
	}
	
	@Override
	protected void canceling() {
		super.canceling();
		// Reports this job as finished with a cancel status right away.
		done(Status.CANCEL_STATUS);
	}
}
