/*
 * Toggles a repeating capture of full thread dumps, each attached to the chat thread as a text
 * file. The first run schedules a job that writes CPU-heavy thread groups and every thread's stack
 * to a temp file, attaches it, deletes the file and reschedules itself every 15 seconds; the next
 * run only clears the capturing flag, which the job checks before doing anything. The capturing
 * and currentJob fields are volatile because the job thread reads what the command thread writes.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RequestStackTracesCommand extends LiveChatCommand {
	private volatile boolean capturing = false;
	/**
	 * Identifies the live job; a job that finds it has been replaced stops without capturing or
	 * rescheduling, so a quick stop-and-restart doesn't leave two loops running.
	 */
	private volatile Job currentJob;

	public RequestStackTracesCommand() {
		super("Request Stack Traces", "Send stack traces every 15 seconds until stopped? <a>Start Capture</a>");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void runOffUIThread(IProgressMonitor monitor) {
		if (!capturing) {
			updateLinkText("Sending stack traces every 15 seconds... <a>Stop Capture</a>");
			capturing = true;
			Job captureJob = new Job("capture stack") {
				// Per-job budget: each finished capture decrements it, so 20 captures run with 19
				// gaps of 15 seconds, about 4 minutes 45 seconds, before the job stops itself.
				int capturesRemaining = 20;

				protected IStatus run(IProgressMonitor monitor) {
					if (capturing && currentJob == this) {
						try {
							File tmpFile = File.createTempFile("stack", ".log");
							try (PrintWriter out = new PrintWriter(new FileWriter(tmpFile))) {
								addHighUseThreads(out);
								ThreadMXBean bean = ManagementFactory.getThreadMXBean();
								// Both flags request locked monitors and ownable synchronizers,
								// which render needs for its locked lines.
								ThreadInfo[] infos = bean.dumpAllThreads(true, true);
								for (ThreadInfo info : infos)
									render(out, info);
							}
							try {
								ThreadService.getInstance().attachFile(
										RequestStackTracesCommand.this.getThread(),
										"stacktrace-" + new SimpleDateFormat("HH-mm-ss").format(new Date()) + ".txt",
										tmpFile);
							} finally {
								// Deleting in finally removes the temp file even when the attach
								// fails.
								tmpFile.delete();
							}
						} catch (Exception e) {
							LiveChatUIPlugin.getDefault().log(e);
							sendStatus("error getting stack: " + e.toString());
						}

						// Checked again because the user may have stopped or restarted capture
						// while this run was writing or uploading.
						if (capturing && currentJob == this) {
							capturesRemaining--;
							if (capturesRemaining > 0)
								schedule(15000); // run again in 15 seconds
							else {
								updateLinkText("Finished capturing stack traces. <a>Capture Again?</a>");
								sendStatus("automatically stopped capture after 20");
								capturing = false;
							}
						}

					}
					monitor.done();
					return Status.OK_STATUS;
				}
			};
			currentJob = captureJob;
			captureJob.schedule();
			monitor.done();
		} else {
			// Stopping only flips the flag; an already scheduled job wakes up, sees it and returns
			// without capturing.
			monitor.beginTask("Upload Debug Log", IProgressMonitor.UNKNOWN);
			updateLinkText("Finished capturing stack traces. <a>Capture Again?</a>");
			sendStatus("stopped capture");
			capturing = false;
			monitor.done();
		}
	}

	protected void addHighUseThreads(PrintWriter out) {
		// Only thread utilization, most recent first, with each group's recent, last-sample and
		// whole-VM CPU percentages.
		SortedSet<PerformanceMonitor.ServiceUtilization> utilization = PerformanceMonitor.getInstance().getUtilization(PerformanceMonitor.UtilizationOrder.MostRecently, new PerformanceMonitor.UtilizationService[] {PerformanceMonitor.UtilizationService.Thread});
		if (!utilization.isEmpty()) {
			out.println("The following thread groups have been using CPU:");
			for (PerformanceMonitor.ServiceUtilization next : utilization) {
				out.println("- " + next.name + "  recent: " + next.averageCPURecent + "%  last sample: " + next.averageCPULastSample + "%  this VM: " + next.averageCPUThisVM + "%");
			}
		} else {
			out.println("No threads have recently been using any interesting CPU.");
		}
		out.println();
	}

	protected void render(PrintWriter out, ThreadInfo info) {
		// renders the thread like ThreadInfo.toString(), with its CPU usage and the full stack
		StringBuilder sb = new StringBuilder("\"" + info.getThreadName() + "\"" + " Id=" + info.getThreadId() + " "
				+ info.getThreadState());
		// The CPU percentage appears only when the performance monitor has a last sample for that
		// thread id.
		Optional<Integer> cpu = PerformanceMonitor.getInstance().getLastThreadCPU(info.getThreadId());
		if (cpu.isPresent())
			sb.append(" Cpu=" + cpu.get() + "%");
		if (info.getLockName() != null) {
			sb.append(" on " + info.getLockName());
		}
		if (info.getLockOwnerName() != null) {
			sb.append(" owned by \"" + info.getLockOwnerName()
					+ "\" Id=" + info.getLockOwnerId());
		}
		if (info.isSuspended()) {
			sb.append(" (suspended)");
		}
		if (info.isInNative()) {
			sb.append(" (in native)");
		}
		sb.append('\n');
		// depth counts frames from the top, matching MonitorInfo.getLockedStackDepth, so each
		// locked monitor prints under the frame that holds it, while the blocking or waiting lock
		// prints only under the top frame.
		int depth = 0;
		for (StackTraceElement ste : info.getStackTrace()) {
			sb.append("\tat " + ste.toString());
			sb.append('\n');
			try {
				if (depth == 0 && info.getLockInfo() != null) {
					Thread.State ts = info.getThreadState();
					switch (ts) {
					case BLOCKED:
						sb.append("\t-  blocked on " + info.getLockInfo());
						sb.append('\n');
						break;
					case WAITING:
						sb.append("\t-  waiting on " + info.getLockInfo());
						sb.append('\n');
						break;
					case TIMED_WAITING:
						sb.append("\t-  waiting on " + info.getLockInfo());
						sb.append('\n');
						break;
					default:
					}
				}

				for (MonitorInfo mi : info.getLockedMonitors()) {
					if (mi.getLockedStackDepth() == depth) {
						sb.append("\t-  locked " + mi);
						sb.append('\n');
					}
				}

			} finally {
				// Incrementing in finally keeps depth in step with the frame index.
				depth++;
			}
		}

		// Locked synchronizers aren't tied to frames, so they are listed once after the stack.
		LockInfo[] locks = info.getLockedSynchronizers();
		if (locks.length > 0) {
			sb.append("\n\tNumber of locked synchronizers = " + locks.length);
			sb.append('\n');
			for (LockInfo li : locks) {
				sb.append("\t- " + li);
				sb.append('\n');
			}
		}
		sb.append('\n');
		out.print(sb.toString());
	}

}
