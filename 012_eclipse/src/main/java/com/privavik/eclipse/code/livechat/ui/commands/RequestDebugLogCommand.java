/*
 * Toggles a debug capture over two runs: the first creates a temp file and registers it as a
 * secondary engine debug log, and the second unregisters and closes it, then uploads it under a
 * name built from start time and length. A non-null tmpFile means a capture is running or its
 * upload is pending. The method is synchronized so overlapping clicks don't interleave.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequestDebugLogCommand extends LiveChatCommand {

	private File tmpFile;
	private PrintWriter out;
	private long startAt;
	private long stopAt;

	public RequestDebugLogCommand() {
		super("Capture Debug Log", "Capture live debug log? <a>Start Capture</a>");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public synchronized void runOffUIThread(IProgressMonitor monitor) {
		if (tmpFile == null) {
			// start capture
			// gather debug log
			try {
				// Suffix "log" has no dot; deleteOnExit removes the file if a capture is never
				// stopped.
				tmpFile = File.createTempFile("debugtrace","log");
				tmpFile.deleteOnExit();
				out = new PrintWriter(tmpFile);
				startAt  = System.currentTimeMillis();
				CodeCore.addEngineDebugSecondaryLog(out);
				updateLinkText("Capturing debug log... <a>Stop and Send</a>");
				sendStatus("started capture");
			} catch (Exception e) {
				LiveChatUIPlugin.getDefault().log(e);
				if (out != null) {
					out.close();
					out = null;
				}
				if (tmpFile != null) {
					tmpFile.delete();
					tmpFile = null;
				}
				updateLinkText("Unable to start capture. <a>Try Again?</a>");
			}
			monitor.done();
		} else {
			// stop capture
			monitor.beginTask("Upload Debug Log", -1);
			updateLinkText("Captured debug log. <a>Sending...</a>");
			sendStatus("stopped capture");
			// out is already null when retrying a failed upload, so the retry sends the same file
			// and times.
			if (out != null) {
				CodeCore.removeEngineDebugSecondaryLog(out);
				out.close();
				stopAt = System.currentTimeMillis();
				out = null;
			}
			
			// upload
			try {
				// Name uses local start time and whole seconds, e.g. a start at 14:03:09 lasting
				// 95,400 ms gives "debug-14-03-09-95s.log".
				ThreadService.getInstance().attachFile(getThread(),"debug-" + (new SimpleDateFormat("HH-mm-ss").format(new Date(startAt))) + "-" + ((stopAt-startAt)/1000) + "s.log" , tmpFile);
				tmpFile.delete();
				tmpFile = null;
				updateLinkText("Log captured and sent. <a>Capture Again?</a>");
			} catch (Exception e) {
				LiveChatUIPlugin.getDefault().log(e);
				updateLinkText("Log upload failed. <a>Retry Upload?</a>");
			}
			monitor.done();
		}
	}

}
