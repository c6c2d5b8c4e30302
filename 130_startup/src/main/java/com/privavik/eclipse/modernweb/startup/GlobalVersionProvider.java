/*
 * Finds the version of a system-installed command by running it with --version in a background
 * system job, and keeps the result for a "Use system installation" choice. The constructor starts
 * detection at once, and the callback is told when a version line is read. globalVersion is null
 * while unknown or when the command prints nothing, and UNDEFINED after an IOException.
 */
package com.privavik.eclipse.modernweb.startup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class GlobalVersionProvider {
	
	public static final String UNDEFINED = "";
	
	private String globalVersion;
	
	private final String command;
	
	private IGlobalVersionCallback versionCallback;
	
	public GlobalVersionProvider(String command, IGlobalVersionCallback versionCallback) {
		this.command = command;
		this.versionCallback = versionCallback;
		refresh();
	}
	
	public void refresh() {
		Job getVerJob = new Job("Get global Node.js tooling version") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ProcessBuilder builder = new ProcessBuilder(command, "--version"); //$NON-NLS-1$
					builder.environment().putAll(System.getenv());
					Process process = builder.start();
					try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					// Only the first output line is read. For example, "v7.10.0" is stored as
					// "7.10.0", and a value without the leading v is stored unchanged.
					String out = stdInput.readLine(); 
					if (out != null) {
						out = out.trim();							
						if (out.startsWith("v")) {
							globalVersion = out.substring(1);
						}
						else {
							globalVersion = out;
						}
						
						if (versionCallback != null) {
							versionCallback.globalVersionObtained(globalVersion);
						}
					}									
					} finally {
						process.destroy();
					}
				} catch (IOException e) {
					// The callback is not invoked on this path, and the job still ends with an OK
					// status.
					globalVersion = UNDEFINED;						
				}
				return Status.OK_STATUS;
			}			
		};
		getVerJob.setUser(false);
		// A system job is hidden from the user's progress views.
		getVerJob.setSystem(true);
		getVerJob.schedule();
	}
	
	public DataModelPropertyDescriptor createGlobalVerPropDescriptor() {
		String msg = "Use system installation";
		// The label depends on the detection state: null adds nothing, UNDEFINED adds " (not
		// found)", and a version such as 7.10.0 adds " (7.10.0)". The value is always the marker
		// constant.
		if (globalVersion != null) {
			if (UNDEFINED.equals(globalVersion)) {
				msg += " (not found)";
			}
			else {
				msg += " (" + globalVersion + ")";
			}
		}					
		return new DataModelPropertyDescriptor(NodeConstants.DEFAULT_VER_CONSTANT, msg);
	}
	
	public String getGlobalVersion() {
		return globalVersion;
	}
	
}
