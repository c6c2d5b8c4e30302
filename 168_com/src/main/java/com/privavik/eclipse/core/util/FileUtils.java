package com.privavik.eclipse.core.util;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class FileUtils {

	/**
	 * Deletes a directory recursively.
	 * 
	 * @param directory directory to delete
	 * @throws CoreException in case deletion is unsuccessful
	 */
	public static void deleteDirectory(File directory) throws CoreException {
		// A missing directory is silently accepted here, whereas cleanDirectory throws for it.
		if (!directory.exists()) {
			return;
		}
		MultiStatus status = createMultiStatus("Unable to delete directory: {0}", directory.toString());
		// A symbolic link is not followed; only the link itself is deleted, leaving its target
		// untouched.
		if (!Files.isSymbolicLink(directory.toPath())) {
			try {
				cleanDirectory(directory);
			} catch (CoreException e) {
				// retain original exception
				if (e.getStatus().getChildren().length > 0) {
					// A nested MultiStatus is flattened into this one; a single status becomes one
					// child.
					status.addAll(e.getStatus());
				} else {
					status.add(e.getStatus());
				}
			}
		}

		// Any failed entry stops here, before the directory itself is deleted, so the reported
		// errors are the children's.
		if (status.getSeverity() >= IStatus.ERROR) {
			throw new CoreException(status);
		}

		if (!directory.delete()) {
			throw new CoreException(
					createErrorStatus("Unable to delete directory: {0}", directory.toString()));
		}
	}

	/**
	 * Cleans a directory without deleting it.
	 * 
	 * @param directory directory to clean
	 * @throws CoreException in case cleaning is unsuccessful
	 */
	public static void cleanDirectory(File directory) throws CoreException {
		MultiStatus status = createMultiStatus("Cannot clean directory: {0}", directory.toString());
		if (!directory.exists()) {
			IStatus s = createErrorStatus("{0} does not exist", directory.toString());
			status.add(s);
			throw new CoreException(status);
		}
		if (!directory.isDirectory()) {
			IStatus s = createErrorStatus("{0} is not a directory", directory.toString());
			status.add(s);
			throw new CoreException(status);
		}
		File[] files = directory.listFiles();
		if (files == null) {
			IStatus s = createErrorStatus("Failed to list contents of {0}", directory.toString());
			status.add(s);
			throw new CoreException(status);
		}
		// Deletion continues past failing entries so that every failure is collected into one
		// status.
		for (File file : files) {
			try {
				forceDelete(file);
			} catch (CoreException ioe) {
				// retain original exception
				if (ioe.getStatus().getChildren().length > 0) {
					status.addAll(ioe.getStatus());
				} else {
					status.add(ioe.getStatus());
				}
			}
		}
		if (status.getSeverity() >= IStatus.ERROR) {
			throw new CoreException(status);
		}
	}

	/**
	 * Deletes a file. If file is a directory, delete it and all sub-directories.
	 * 
	 * @param file file or directory to delete
	 * @throws CoreException in case deletion is unsuccessful
	 */
	public static void forceDelete(File file) throws CoreException {
		// Directories recurse through deleteDirectory and cleanDirectory.
		if (file.isDirectory()) {
			deleteDirectory(file);
		} else {
			// Existence is checked before deleting so the error can tell a missing file from one
			// that could not be removed.
			boolean filePresent = file.exists();
			if (!file.delete()) {
				if (!filePresent) {
					throw new CoreException(createErrorStatus("File does not exist: {0}", file.toString()));
				}
				throw new CoreException(createErrorStatus("Unable to delete file: {0}", file.toString()));
			}
		}
	}

	private static MultiStatus createMultiStatus(String message, String... params) {
		return new MultiStatus("com.privavik.eclipse.core.common", 0, MessageFormat.format(message, (Object[]) params), null);
	}

	private static IStatus createErrorStatus(String message, String... params) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.core.common", MessageFormat.format(message, (Object[]) params));
	}
}
