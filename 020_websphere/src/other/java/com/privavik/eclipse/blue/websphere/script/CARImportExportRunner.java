package com.privavik.eclipse.blue.websphere.script;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.Messages;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

import org.apache.commons.io.output.NullOutputStream;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Class to run the import or export CAR command.
 */
@SuppressWarnings("restriction")
public class CARImportExportRunner{
	
	/**
	 * The error prefix from the WebSphere application scripting framework.
	 */
	private static final String SCRIPT_COMMAND_FAILURE_PREFIX = "WASX7015E:";

	
	/**
	 * Indicator of export instead of import.
	 */
	private boolean isExport;
	
	/**
	 * The archive (CAR) file to export to or import from.
	 */
	private IPath archiveFile;
	
	/**
	 * Captures error messages for later display.
	 */
	private String error = "";
	
	/**
	 * Supplies the server id that selects the 6.0 script syntax and the profile-dir attribute that
	 * locates wsadmin.
	 */
	private IWebSphereServer server;
	
	
	/**
	 * Constructor.
	 * 
	 * @param isExport 
	 * @param server
	 * @param archiveFile - on the file system
	 */
	public CARImportExportRunner(boolean isExport, IWebSphereServer server, IPath archiveFile) {
		this.isExport = isExport;
		this.archiveFile = archiveFile;
		this.server = server;
	}

	/**
	 * Indicator of export instead of import.
	 * 
	 * @return the isExport
	 */
	public boolean isExport() {
		return isExport;
	}

	/**
	 * Do the work to import / export the CAR file.
	 * 
	 * @param monitor
	 * @throws CoreException 
	 */
	public void run(final IProgressMonitor monitor) 
			throws CoreException{
		String text = isExport ? Messages.BaseWebsphereManager_export
				: Messages.BaseWebsphereManager_import;
		// Index 4 is a placeholder that the branch below always overwrites with the full AdminTask
		// script. -conntype NONE runs wsadmin without connecting to a running server.
		String[] command = new String[] { 
				getWsadminExe(), "-lang","jython","-c",
				isExport?"export" : "import", "-conntype", "NONE"};
		
		// Only the 6.0 server id gets the bracketed single-string argument. Exporting C:\a.car on
		// Windows yields AdminTask.exportWasprofile('[-archive \"C:\a.car\"]'); other versions on
		// Windows yield AdminTask.exportWasprofile(['-archive', 'C:\a.car']).
		String archivePath = archiveFile.toString().replace("'", "\\'");
		if (server.getServer().getId().equals(
				"com.privavik.blue.websphere.server.v60")) {
			// WebSphere 6.0
			command[4] = PlatformUtil.isWindowsPlatform() ? "AdminTask."
					+ (isExport ? "export" : "import")
					+ "Wasprofile('[-archive \\\""
							.concat(archivePath).concat(
									"\\\"]')").toString()
					: "AdminTask."
							+ (isExport ? "export" : "import")
							+ "Wasprofile('[-archive \""
									.concat(archivePath).concat(
											"\"]')");
		} else {
			// all other platform versions
			command[4] = PlatformUtil.isWindowsPlatform() ? "AdminTask."
					+ (isExport ? "export" : "import")
					+ "Wasprofile(['-archive', '".concat(
							archivePath).concat("'])")
					: "AdminTask."
							+ (isExport ? "export" : "import")
							+ "Wasprofile([\"-archive\", \"".concat(
									archiveFile.toString()).concat("\"])");
		}
		
		// These are one-element arrays so the anonymous classes can change them. Once a line with
		// the WASX7015E: prefix is seen, the flag stays set, and that line and every later line
		// from either stream are added to error.
		final boolean[] scriptError = new boolean[] { false };
		// keep track of error messages
		IScriptWatcher theWatcher = new IScriptWatcher() {
			@Override
			public void lineOutputted(String theLine) {
				if(WebSpherePlugin.DEBUG) {
					System.out.println(theLine);
				}
				synchronized (CARImportExportRunner.this) {
					if (CARImportExportRunner.containsConfigErrorCondition(theLine)) {
						scriptError[0] = true;
					}
					if (scriptError[0]) {
						error += theLine + "\n";
					}
				}
			}
		};
		monitor.beginTask(MessageFormat.format(Messages.BaseWebsphereManager_error_dialog_title, text), IProgressMonitor.UNKNOWN);
		ProcessBuilder builder;
		// Output goes to a null stream, so only the watchers see the lines.
		final BufferedWriter outputWriter = new BufferedWriter(
				new OutputStreamWriter(new NullOutputStream()));
		final boolean[] done = new boolean[1];
		try { // finally
			builder = new ProcessBuilder(command);
			try {
				final Process process = builder.start();
				// Each stream is drained on its own thread so a full pipe cannot stall wsadmin.
				Thread errorThread = new Thread(new ScriptTransfer(
						process.getErrorStream(), outputWriter, new ProgressScriptWatcher(monitor, theWatcher)));
				Thread outputThread = new Thread(new ScriptTransfer(
						process.getInputStream(), outputWriter, new ProgressScriptWatcher(monitor, theWatcher)));
				// Checks for cancellation every 100 ms and kills the process, which lets waitFor
				// return. It stops once done is set or it is interrupted.
				Thread cancelThread = new Thread() {
					public void run() {
						while (!done[0]) {
							if (monitor.isCanceled()) {
								process.destroy();
								return;
							}
							try {
								sleep(100);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				};
				errorThread.start();
				outputThread.start();
				cancelThread.start();
				try {
					// Joining the readers after waitFor ensures every line has reached the watcher
					// before scriptError is read.
					process.waitFor();
					errorThread.join();
					outputThread.join();
				} catch (InterruptedException e) {
					process.destroy();
					Thread.currentThread().interrupt();
					throw new PrivavikCoreException(
							"Interrupted while running {0} profile command.", WebSpherePlugin
									.getDefault(), e, text);
				}
			} catch (java.io.IOException e) {
				throw new PrivavikCoreException(
						"Failed to start {0} profile command.", WebSpherePlugin
								.getDefault(), e, text);
			} 
		} finally {
			// This is set in finally so the polling thread ends even when the process fails to
			// start.
			done[0] = true;
			if (outputWriter != null) {
				try {
					outputWriter.close();
				} catch (IOException e) {
					// ignore this exception completely, don't sweat it
				}
			}
		}
		
		// The refresh runs even after a failed or cancelled run. A null result means the archive
		// lies outside the workspace.
		IFile file = ResourcesPlugin.getWorkspace().getRoot()
				.getFileForLocation(archiveFile);
		if (file != null) {
			file.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		// Failure is judged only by the output prefix, not by the process exit code.
		if (scriptError[0] && !Util.isNullOrEmpty(error)) {
			// report a CoreException here with the error that occurred
			throw new PrivavikCoreException(error, WebSpherePlugin
					.getDefault());
		}
		
	}
	
	/**
	 * Check whether the given log message contains an 
	 * error prefix indicating an error with the original
	 * application scripting command. 
	 * 
	 * @param theLogString
	 * @return whether the log string contains the error message
	 */
	protected static boolean containsConfigErrorCondition(final String theLogString) {
		// Null counts as no error, and the prefix may appear anywhere in the line.
		if(theLogString == null) {
			return false;
		} else if(theLogString.contains(SCRIPT_COMMAND_FAILURE_PREFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the executable command for the command line profile.
	 * 
	 * @return the executable command for the command line profile.
	 */
	protected String getWsadminExe() {
		// For example, a profile-dir of /opt/p1 on Linux gives /opt/p1/bin/wsadmin.sh.
		String profileDir = server.getServerAttribute("profile-dir");
		return new Path(profileDir).append("bin").append(getAdminScriptName()).toOSString();
	}

	/**
	 * Get the name of the admin script based on the OS.
	 * 
	 * @return the name of the admin script based on the OS.
	 */
	protected String getAdminScriptName() {
		// Only Linux gets .sh; every other OS gets .bat, even one that isWindowsPlatform rejects.
		return Platform.getOS().equals(Platform.OS_LINUX) ? "wsadmin" + ".sh" //$NON-NLS-1$ //$NON-NLS-2$
				: "wsadmin" + ".bat";
	}

}
