/*
 * Runs a command with "--version" in a background Eclipse job and keeps the first line of its
 * output, without a leading "v", as the installed version. The constructor stores the command and
 * the callback and then calls refresh at once. Each refresh waits for the engine's PATH, finds the
 * command in one of its folders and starts the process. The job thread writes globalVersion and
 * passes it to the callback, so getGlobalVersion returns null until some run has produced output.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.privavik.eclipse.code.core.engine.EngineService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Obtains the version of a globally installed command by running it
 * with "--version" in a background job.
 */

public class GlobalVersionProvider {
	
	/**
	 * Marks a failed run, set when the process cannot be started or read.
	 */
	public static final String UNDEFINED = ""; //$NON-NLS-1$
	protected String globalVersion;
	protected final String command;
	protected IGlobalVersionCallback versionCallback;
	
	public GlobalVersionProvider(final String command, IGlobalVersionCallback versionCallback) {
		this.command = command;
		this.versionCallback = versionCallback;
		// Runs last so that command and callback are set before the job can read them.
		this.refresh();
	}
	
	public void refresh() {
		Job getVerJob = new Job("Get global Node.js tooling version") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String pathVar = getPathEnvironmentVar();
					String locatedCommand = locateCommand(command, pathVar);
					ProcessBuilder builder = new ProcessBuilder(locatedCommand,
							"--version");

					// Outside Windows the engine's PATH replaces the inherited one, so the child
					// sees the same PATH used to locate the command.
					if (!"win32".equals(Platform.getOS())) {
						Map<String, String> environment = builder.environment();
						if (pathVar != null && environment != null) {
							environment.put("PATH", pathVar);
						}
					}
			        Process p = builder.start();
			        //Check result
			        String out;
			        try (BufferedReader stdInput = new BufferedReader(new 
			             InputStreamReader(p.getInputStream()))) {
			        	// Only the first line counts: "v10.9.0" is stored as "10.9.0", while
			        	// "10.9.0" is stored unchanged.
			        	out = stdInput.readLine();
			        } finally {
			        	p.getErrorStream().close();
			        	p.getOutputStream().close();
			        }
			        // With no output at all, neither the field nor the callback is touched.
			        if (out != null) {
			        	out = out.trim();
			        	if (out.startsWith("v")) { //$NON-NLS-1$
			        		globalVersion = out.substring(1);
			        	} else {
			        		globalVersion = out;
			        	}
			        	if (versionCallback != null) {
			        		versionCallback.globalVersionObtained(globalVersion);
			        	}
			        }
				} catch (IOException e) {
					// The callback still fires on failure, so listeners receive the empty string
					// instead of waiting.
					globalVersion = UNDEFINED;
					if (versionCallback != null) {
		        		versionCallback.globalVersionObtained(globalVersion);
		        	}
				}
				// The job reports OK even on failure; failure shows only as UNDEFINED.
				return Status.OK_STATUS;
			}
			
			private String locateCommand(String command, String pathVar) {
				// With no PATH the bare name is returned and left for ProcessBuilder to resolve.
				if(pathVar == null || pathVar.isEmpty() || pathVar.length() == 0) {
					return command;//the command is not found
				}
			
				String delimeter = "win32".equals(Platform.getOS()) ?  ";" :  ":" ;
	    		StringTokenizer tokens = new StringTokenizer(pathVar, delimeter);
	    		while(tokens.hasMoreTokens()) {
	    			Path path = new Path(tokens.nextToken());
	    			path = (Path) path.append(command);
	    			// PATH folders are tried in order and the first that holds the command wins;
	    			// if none does, the bare name is returned.
	    			if(path.toFile().exists()) {
	    				return path.toFile().getAbsolutePath();
	    			}
	    		}				
				return command;
			}
			
			private String getPathEnvironmentVar() {
				String pathEnvVar = null;
				try {
					// Waits at most five seconds; a timeout or any other failure leaves null.
					pathEnvVar = EngineService.getEngine().getPathEnv().get(5, TimeUnit.SECONDS);
				} catch (Exception e) {
					//fall back to null
				}
				return pathEnvVar;
			}
		};
		getVerJob.setUser(false);
		// As a system job it is kept out of the progress views.
		getVerJob.setSystem(true);
		getVerJob.schedule();
   }
	
	public String getGlobalVersion() {
		return this.globalVersion;
	}
	
}
