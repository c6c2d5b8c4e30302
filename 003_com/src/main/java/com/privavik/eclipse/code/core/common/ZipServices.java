/*
 * Extracts a zip archive into a directory, optionally dropping leading path segments from each
 * entry name. unzipContents opens the archive once to count entries for progress, then streams it
 * entry by entry. Files go to copyFileEntry and directories to copyDirectoryEntry; both check with
 * checkInside before creating anything and set the entry time afterwards.
 */
package com.privavik.eclipse.code.core.common;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class ZipServices {

	public static void unzipContents(File targetDirectory, File targetFile,
			IProgressMonitor monitor) {
		unzipContents(targetDirectory, targetFile, 0, monitor);
	}

	/**
	 * Any failure is logged through CodeCore and not rethrown, so the caller gets no signal.
	 * Entries extracted before the failure stay on disk.
	 */
	public static void unzipContents(File targetDirectory, File targetFile,
			int topEntriesToIgnore, IProgressMonitor monitor) {
		try {
			SubMonitor subMonitor = SubMonitor.convert(monitor, 9);

			ZipFile zip = new ZipFile(targetFile);
			try {
				// Replaces the initial 9 ticks with the entry count, so each entry's worked(1) is
				// one tick. This ZipFile is opened only for counting and is closed before
				// streaming.
				subMonitor.setWorkRemaining(zip.size());
			} finally {
				zip.close();
			}

			try {
				ZipInputStream zipInput = new ZipInputStream(
						new BufferedInputStream(new FileInputStream(targetFile)));
				try {
					ZipEntry zipEntry;
					while ((zipEntry = zipInput.getNextEntry()) != null) {
						subMonitor.worked(1);
						String entryName = zipEntry.getName();

						// With 1 ignored segment, "proj/src/A.java" becomes "src/A.java", while
						// the top entry "proj/" becomes empty and is skipped.
						if (topEntriesToIgnore > 0) {
							IPath path = new Path(entryName);
							entryName = path.removeFirstSegments(
									topEntriesToIgnore).toString();
							if ("".equals(entryName)) {
								continue;
							}
						}

						// Directory or file is decided by the entry itself, not by the stripped
						// name.
						if (!zipEntry.isDirectory()) {
							copyFileEntry(entryName, zipEntry.getTime(),
									targetDirectory, zipInput);
						} else {
							copyDirectoryEntry(entryName, zipEntry.getTime(),
									targetDirectory);
						}
					}
				} finally {
					zipInput.close();
				}
			} finally {
				subMonitor.done();
			}
		} catch (Throwable e) {
			CodeCore.getDefault().log(e);
		}
	}

	private static void copyFileEntry(String entryName, long entryTime,
			File content, InputStream input) throws IOException,
			FileNotFoundException {
		// Errors are rewrapped with the entry name, keeping the original IOException as the cause.
		try {
			File file = new File(content, entryName);
			checkInside(content, file);
			File directory = file.getParentFile();
			if (!directory.exists()) {
				directory.mkdirs();
			}
			if (!directory.exists()) {
				throw new IOException("Could not create directory ["
						+ directory.getAbsolutePath() + "]");
			}
			OutputStream out = new BufferedOutputStream(new FileOutputStream(
					file));
			try {
				copy(input, out);
			} finally {
				out.close();
			}
			// Set after the stream is closed, since writing would otherwise update the
			// modification time again.
			file.setLastModified(entryTime);
		} catch (IOException e) {
			IOException newEx = new IOException("Could not extract file ["
					+ entryName + "]");
			newEx.initCause(e);
			throw newEx;
		}
	}

	private static void copyDirectoryEntry(String entryName, long entryTime,
			File contentRoot) throws IOException {
		File dir = new File(contentRoot, entryName);
		checkInside(contentRoot, dir);
		dir.mkdirs();
		if (!dir.isDirectory()) {
			throw new IOException("Could not create directory ["
					+ dir.getAbsolutePath() + "]");
		}
		dir.setLastModified(entryTime);
	}

	// Rejects entries whose path (e.g. through "..") leaves the target root
	private static void checkInside(File root, File file) throws IOException {
		String rootPath = root.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator makes root "/out" reject "/outside/x", which would otherwise pass
		// a bare prefix test.
		String prefix = rootPath.endsWith(File.separator) ? rootPath
				: rootPath + File.separator;
		if (!path.equals(rootPath) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory ["
					+ file.getPath() + "]");
		}
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		copy(in, out, new byte[32768], null);
	}

	private static void copy(InputStream in, OutputStream out, byte[] b,
			IProgressMonitor mon) throws IOException {
		int bytesRead;
		// On a ZipInputStream, read returns -1 at the end of the current entry. This copies one
		// entry and leaves the stream open for the next getNextEntry.
		while ((bytesRead = in.read(b)) >= 0) {
			out.write(b, 0, bytesRead);
		}
	}
}
