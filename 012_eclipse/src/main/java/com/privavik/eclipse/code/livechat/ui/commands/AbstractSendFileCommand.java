/*
 * Base for link commands that, in a background job, get files from prepareFiles, attach each
 * regular file to the current thread through ThreadService, then always call cleanup. The link
 * text moves from "Send Now?" to "Sending...", then to "Send Again" on success or "Send Failed" if
 * any step threw, after the error is logged.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractSendFileCommand extends LiveChatCommand {

	protected String filename;
	protected String command;
	protected String labelPrefix;

	public AbstractSendFileCommand(String command, String labelPrefix, String filename) {
		// The link label is the prefix plus a clickable part, e.g. "CPU utilization requested:
		// <a>Send Now?</a>".
		super(command, labelPrefix + ": <a>Send Now?</a>");
		this.command = command;
		this.labelPrefix = labelPrefix;
		this.filename = filename;
	}

	@Override
	public void runOffUIThread(IProgressMonitor monitor) {
		// -1 is IProgressMonitor.UNKNOWN, so progress is shown as indeterminate.
		monitor.beginTask(command, -1);
		updateLinkText(labelPrefix + ": <a>Sending...</a>");

		try {
			try {
				List<File> files = prepareFiles();
				for (File next : files) {
					// Directories and missing paths are skipped without any error.
					if (next.isFile()) {
						String nextFileName = getFileName(next);
						// When getFileName gives null, the attachment is named by the shared
						// filename field.
						if (nextFileName == null)
							nextFileName = filename;
						ThreadService.getInstance().attachFile(getThread(), nextFileName, next);
					}
				}
			} finally {
				// Runs even when an attach fails; the exception then reaches the outer catch and
				// the link shows "Send Failed".
				cleanup();
			}
			updateLinkText(labelPrefix + ": <a>Send Again</a>");
		} catch (Exception e) {
			LiveChatUIPlugin.getDefault().log(e);
			updateLinkText(labelPrefix + ": <a>Send Failed</a>");
		}

		monitor.done();
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	protected abstract List<File> prepareFiles() throws Exception;

	protected abstract void cleanup();

	/**
	 * Default null, so every attachment falls back to filename unless a subclass overrides this.
	 */
	protected String getFileName(File file) {
		return null;
	}

}
