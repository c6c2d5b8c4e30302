/*
 * Toggles a UI-thread activity capture from the performance monitor. A null monitoring field means
 * idle: the first run starts tracking, and the second stops it, writes each recorded unit of work
 * to a temp file and attaches that file to the chat thread, named by the capture start time. The
 * field is reset to null after the upload attempt, whether it succeeded or failed, so the next run
 * starts a new capture.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.privavik.eclipse.code.core.performance.UIRunnableMonitor;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

import java.io.File;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequestUIThreadLogs extends LiveChatCommand {
	private UIRunnableMonitor monitoring;

	public RequestUIThreadLogs() {
		super("Request UI Monitor", "Capture UI thread activity? <a>Start Monitoring</a> ");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void runOffUIThread(IProgressMonitor monitor) {
		if (monitoring == null) {
			monitoring = PerformanceMonitor.getInstance().startTrackingUIThread();
			updateLinkText("Capturing UI thread... <a>Stop and Send</a>");
			sendStatus("started capture");
			monitor.done();
		} else {
			monitoring.stop();
			monitor.beginTask("Upload Debug Log", IProgressMonitor.UNKNOWN);
			updateLinkText("Captured UI thread. <a>Sending...</a>");
			sendStatus("stopped capture");
			try {
				File tmpFile = File.createTempFile("data", "txt");
				try (PrintWriter out = new PrintWriter(tmpFile)) {
					NumberFormat formatter = NumberFormat.getIntegerInstance();
					for (UIRunnableMonitor.UIWork next : monitoring.getUIWork()) {
						// Each line is invocation count, total time and name; total time is
						// divided by 1,000,000 and labelled ms, so 2,500,000,000 prints as 2,500ms
						// with locale grouping.
						out.print(formatter.format(next.invocations));
						out.print(' ');
						out.print(formatter.format(next.totalTime / 1000000L));
						out.print("ms ");
						out.println(next.name);
					}
				}
				// The file name comes from startAt, the capture start, formatted as
				// hours-minutes-seconds.
				ThreadService.getInstance().attachFile(getThread(),
						"uim-" + new SimpleDateFormat("HH-mm-ss").format(monitoring.startAt) + ".txt",
						tmpFile);
				tmpFile.delete();
				updateLinkText("Captured UI activity. <a>Capture Again?</a>");
			} catch (Exception e) {
				LiveChatUIPlugin.getDefault().log(e);
				updateLinkText("Log upload failed. <a>Retry Upload?</a>");
			}
			monitoring = null;
			monitor.done();
		}
	}

}
