/*
 * Extracts a 7z archive by running a bundled 7za.exe as an external process. The executable is
 * copied from the OSGi bundle to a temp file and cached in a static field for later calls. The
 * process runs twice: a listing pass counts output lines to size the progress monitor, then an
 * extraction pass advances the monitor one tick per output line. Results and failures come back as
 * IStatus values.
 */
package com.privavik.eclipse.sevenzip;

import com.privavik.eclipse.sevenzip.internal.Activator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

public class SevenZip {
	/**
	 * Reused across calls and prepared again when it is null or its temp file has been deleted.
	 */
	private static File cached7zExecutable;

	/**
	 * Extracts the contents of specified archive under the parent directory.
	 * 
	 * @param source7zfile
	 *            the 7z file to extract
	 * @param parentDirectory
	 *            the directory where the extracted content to be installed to
	 * @param progress
	 *            the progress monitor
	 * 
	 * @return an error code Status instance on failure, or Status.OK on success
	 */
	public static IStatus extract7z(File source7zfile, File parentDirectory, IProgressMonitor progress) {
		// Both branches below leave 49 ticks: preparing the executable spends one, and reusing it
		// drops one through setWorkRemaining.
		SubMonitor monitor = SubMonitor.convert(progress, "Extracting " + source7zfile.getName(), 50);

		if (cached7zExecutable == null || !cached7zExecutable.exists()) {
			try {
				cached7zExecutable = prepare7zipExecutable();
			} catch (Exception ex) {
				return new Status(IStatus.ERROR, "com.privavik.pulse2.common",
						"Unable to prepare 7z executable for extract", ex);
			}
			monitor.worked(1);
		} else {
			monitor.setWorkRemaining(49);
		}

		// Only a directory that this call created is deleted on failure, so an existing target is
		// left in place.
		boolean removeDirectoryOnFailure = false;

		if (!parentDirectory.exists()) {
			removeDirectoryOnFailure = true;
			parentDirectory.mkdirs();
		}

		try {
			List<String> commandsAndArgs = new ArrayList<>();
			commandsAndArgs.add(cached7zExecutable.getAbsolutePath());
			commandsAndArgs.add("l");
			commandsAndArgs.add(source7zfile.getAbsolutePath());

			ProcessBuilder builder = new ProcessBuilder(commandsAndArgs);
			// Merging stderr into stdout leaves a single stream to read, and 7z's error text ends
			// up in the captured output.
			builder.redirectErrorStream(true);
			builder.directory(parentDirectory);

			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			Process process = builder.start();

			DataInputStream in = new DataInputStream(process.getInputStream());
			int count = 0;
			// Each line of the listing counts as one unit of work. For example, a listing of 30
			// lines sets the remaining work to 30, which the extraction loop then spends one line
			// at a time.
			while (in.readLine() != null) {
				count++;
			}
			process.destroy();
			monitor.worked(1);
			monitor.setWorkRemaining(count);

			// command line arguments:
			// x - extract with full paths
			// -y - yes on all queries
			// -bb1 - write log on file name messages
			// -bd - disable progress indication
			// -o<out> - set output directory; wildcards allowed
			commandsAndArgs = new ArrayList<>();
			commandsAndArgs.add(cached7zExecutable.getAbsolutePath());
			commandsAndArgs.add("x");
			commandsAndArgs.add("-y");
			commandsAndArgs.add("-bb1");
			commandsAndArgs.add("-bd");
			commandsAndArgs.add("-o" + parentDirectory.getAbsolutePath());
			commandsAndArgs.add("-aoa"); // overwrite all existing files (
											// extract )
			commandsAndArgs.add(source7zfile.getAbsolutePath());

			builder = new ProcessBuilder(commandsAndArgs);
			builder.redirectErrorStream(true);
			builder.directory(parentDirectory);

			process = builder.start();

			in = new DataInputStream(process.getInputStream());

			StringWriter sw = new StringWriter();
			PrintWriter out = new PrintWriter(sw);
			out.println("Failure occurred extracting [" + source7zfile + "]");
			String line = null;
			// Cancellation is checked once per output line. The process is destroyed and
			// CANCEL_STATUS is returned without removing the created directory.
			while ((line = in.readLine()) != null) {
				if (monitor.isCanceled()) {
					try {
						process.destroy();
					} catch (Exception e) {
					}
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);
				out.println(line);
			}
			monitor.done();
			// The exit code is read only after all output has been read. A nonzero code returns
			// the header line, every output line and the code as the error message.
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				if (removeDirectoryOnFailure)
					parentDirectory.delete();

				out.println("Exit code [" + exitCode + "]");
				out.flush();
				return new Status(IStatus.ERROR, "com.privavik.pulse2.common", sw.toString());
			}
			return Status.OK_STATUS;
		} catch (Exception ex) {
			if (removeDirectoryOnFailure)
				parentDirectory.delete();

			return new Status(IStatus.ERROR, "com.privavik.pulse2.common",
					"Unable to extract [" + source7zfile + "] using 7z spawned executable", ex);
		}
	}

	private static File prepare7zipExecutable() throws IOException, FileNotFoundException, InterruptedException {
		Bundle bundle = Activator.getDefault().getBundle();
		String relativePath = "7za.exe";
		String execName = "7za-";
		// Each preparation makes a uniquely named temp copy, which deleteOnExit removes when the
		// JVM exits.
		File execPath = File.createTempFile(execName, ".exe");
		execPath.deleteOnExit();

		byte[] buffer = new byte[64 * 1024];

		InputStream in = bundle.getEntry(relativePath).openStream();
		FileOutputStream out = new FileOutputStream(execPath);
		try {
			int count = -1;
			while ((count = in.read(buffer)) >= 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
		// Marks the copy as runnable so ProcessBuilder can start it on systems that check execute
		// permission.
		execPath.setExecutable(true);
		return execPath;
	}
}
