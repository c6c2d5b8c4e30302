/*
 * Gathers the workspace log files for upload. prepareFiles always returns the current workspace
 * log. When the log's directory also holds an entry whose name starts with ".bak", it first puts
 * in a temporary zip of that directory's .log files. getFileName gives the zip its upload name
 * through the fileNames map, and cleanup deletes the zip once the base command has finished.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class RequestWorkspaceLogCommand extends AbstractSendFileCommand {

	/**
	 * Zip built by the most recent prepareFiles call; it stays null when no zip was needed, which
	 * cleanup checks before deleting.
	 */
	private File file;

	/**
	 * Upload names keyed by file; only the zip is ever added, so getFileName returns null for the
	 * plain workspace log.
	 */
	private Map<File, String> fileNames = new HashMap<>();

	public RequestWorkspaceLogCommand() {
		super("Upload Workspace Log", "Workspace log requested", "workspace.log");
	}

	@Override
	protected List<File> prepareFiles() throws Exception {
		List<File> result = new ArrayList<>();
		File currentWorkspaceLog = Platform.getLogFileLocation().toFile();
		if (shouldSendContinuations(currentWorkspaceLog)) {
			// The temp file is created and then deleted only to learn the temp directory. Passing
			// the millis through String.valueOf stops MessageFormat from adding grouping
			// separators (1234567 would otherwise become "1,234,567").
			File tmpFile = File.createTempFile("workspacelog", "command");
			tmpFile.delete();
			file = new File(tmpFile.getParentFile(),
					MessageFormat.format("workspace-{0}-logs.zip", String.valueOf(System.currentTimeMillis())));
			zipIt(file, Platform.getLogFileLocation().toFile().getParentFile());
			fileNames.put(file, "workspace-logs.zip");
			result.add(file);
		}
		// The current log is added after the zip, so it is last in the list.
		result.add(currentWorkspaceLog);
		return result;
	}

	@Override
	protected String getFileName(File file) {
		return fileNames.get(file);
	}

	/**
	 * Returns false when the log directory can't be listed (listFiles gives null) or is empty;
	 * otherwise true as soon as any entry name starts with ".bak".
	 */
	private boolean shouldSendContinuations(File currentWorkspaceLog) {
		File parentFile = currentWorkspaceLog.getParentFile();
		File[] listFiles = parentFile.listFiles();
		if (listFiles == null || listFiles.length == 0) {
			return false;
		}
		File continuationFile = Arrays.stream(listFiles).filter(next -> next.getName().startsWith(".bak")).findAny()
				.orElse(null);
		if (continuationFile != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void cleanup() {
		if (file != null && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Zips the named .log files found directly in targetDirectory into
	 * targetZipFile, under a "workspacelogs/" folder.
	 * 
	 * @param targetZipFile
	 * @param targetDirectory
	 */
	public void zipIt(File targetZipFile, File targetDirectory) {

		// IOExceptions are logged, not thrown, so a failed or partial zip can still be returned
		// and sent. Only plain files directly in the directory whose names end in ".log" are
		// added, except one named exactly ".log".
		byte[] buffer = new byte[8192];
		ZipOutputStream zipout = null;
		try {
			FileOutputStream out = new FileOutputStream(targetZipFile);
			zipout = new ZipOutputStream(out);
			FileInputStream input = null;
			File[] listFiles = targetDirectory.listFiles();
			if (listFiles != null) {
				IPath dirPath = new Path(targetDirectory.getAbsolutePath());
				for (File next : listFiles) {
					if (next.isDirectory()) {
						continue;
					}
					if (!next.getName().endsWith(".log")) {
						continue;
					}
					if (next.getName().equals(".log")) {
						continue;
					}
					IPath nextPath = new Path(next.getAbsolutePath());
					String entryName = nextPath.makeRelativeTo(dirPath).toString();
					// A leading dot is dropped from entry names, so ".bak_0.log" is stored as
					// "workspacelogs/bak_0.log".
					if (entryName.startsWith(".")) {
						entryName = entryName.substring(1);
					}
					ZipEntry zipEntry = new ZipEntry(MessageFormat.format("workspacelogs/{0}", entryName));
					zipout.putNextEntry(zipEntry);
					try {
						input = new FileInputStream(next);
						int len = 0;
						while ((len = input.read(buffer)) > 0) {
							zipout.write(buffer, 0, len);
						}
					} finally {
						if (input != null) {
							input.close();
						}
					}
				}
			}
		} catch (IOException e) {
			CodeUI.getDefault().log(e);
		} finally {
			try {
				if (zipout != null) {
					// Closing the zip stream also closes the FileOutputStream under it.
					zipout.close();
				}
			} catch (IOException e) {
				CodeUI.getDefault().log(e);
			}
		}
	}

}
