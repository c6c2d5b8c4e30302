/*
 * Hidden system job that runs the command with --version and takes the first output line, without
 * any leading v, as the version. It stores that value and passes it to the callback. If the
 * process cannot be started or read, the empty UNDEFINED value is used instead.
 */
package com.privavik.eclipse.code.common.core.versions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GetGlobalVerJob extends Job {

    protected String command;
    protected IGlobalVersionCallback versionCallback;
    protected String globalVersion;
    
    public GetGlobalVerJob( String command, IGlobalVersionCallback versionCallback ) {
        super("Get global Node.js tooling version");
        this.command = command;
        this.versionCallback = versionCallback;
        setUser(false);
        setSystem(true);
    }
    
    @Override
    protected IStatus run( IProgressMonitor monitor ) {
        try {
            ProcessBuilder builder = createBuilder();
            // The process is destroyed in finally whether or not a line was read, so it is not
            // left running after the job.
            final Process p = builder.start();

            try (BufferedReader stdInput = new BufferedReader( 
            new InputStreamReader(p.getInputStream()))) {
            String out = stdInput.readLine();   
            // When there is no output line, globalVersion keeps its previous value and the
            // callback is not called.
            if (out != null) {
                out = out.trim();
                // Example: "v10.9.0" becomes "10.9.0", while "6.4.1" is kept as it is.
                if (out.startsWith("v")) {
                    globalVersion = out.substring(1);
                } else {
                    globalVersion = out;
                }
                
                if (versionCallback != null) {
                    versionCallback.globalVersionObtained(globalVersion);
                }
            }
            } finally {
                p.destroy();
            }
        } catch(IOException e) {
            globalVersion = BasicGlobalVerisonProvider.UNDEFINED;
            if (versionCallback != null) {
                versionCallback.globalVersionObtained(globalVersion);
            }
        }
        
        // The job reports OK in every case; results travel only through the callback and
        // getGlobalVersion.
        return Status.OK_STATUS;
    }
    
    protected ProcessBuilder createBuilder() {
        ProcessBuilder builder = new ProcessBuilder( command, "--version" );
        builder.environment().putAll(System.getenv());
        return builder;
    }

    
    public String getGlobalVersion() {
        return globalVersion;
    }
}
