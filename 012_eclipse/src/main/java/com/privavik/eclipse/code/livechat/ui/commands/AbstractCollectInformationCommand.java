/*
 * Turns text written by a subclass into one temporary file for the send-file flow, and deletes
 * that file again in cleanup.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

public abstract class AbstractCollectInformationCommand extends AbstractSendFileCommand {

	private File tmpFile;

	public AbstractCollectInformationCommand(String command, String labelPrefix, String filename) {
		super(command, labelPrefix, filename);
	}

	@Override
	protected List<File> prepareFiles() throws Exception {
		// Reset first so that if createTempFile throws, cleanup sees null and deletes nothing.
		tmpFile = null;
		// filename is only the temp-file prefix, so it must be at least three characters; a null
		// suffix gives ".tmp".
		tmpFile = File.createTempFile(filename, null);
		try (PrintWriter log = new PrintWriter(new FileWriter(tmpFile))) {
			// A failure inside writeContents is written into the file as a stack trace, so the
			// file is still sent.
			try {
				writeContents(log);
			} catch (Exception e) {
				e.printStackTrace(log);
			}
		}
		return Collections.singletonList(tmpFile);
	}

	@Override
	protected void cleanup() {
		if (tmpFile != null) {
			tmpFile.delete();
			tmpFile = null;
		}
	}

	protected abstract void writeContents(PrintWriter log) throws Exception;

}
