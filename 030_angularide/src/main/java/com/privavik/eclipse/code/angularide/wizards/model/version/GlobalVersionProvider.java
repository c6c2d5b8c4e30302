/*
 * Finds the installed version of a command-line tool by running it with --version in a hidden
 * system job and reading the first output line, with any leading v removed. globalVersion stays
 * null until that succeeds and becomes UNDEFINED when launching fails; the callback is told only
 * of successes. createGlobalVerPropDescriptor turns the current state into the system installation
 * dropdown entry.
 */
package com.privavik.eclipse.code.angularide.wizards.model.version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

/**
 * Class that is responsible for obtaining of currently installed in system
 * nodejs/NPM/@angular/cli version by launching the given command with '
 * <code>--version</code> switch in console.
 * 
 *
 */
public class GlobalVersionProvider {

    /**
     * Marks a failed launch, as opposed to null, which means there is no result yet.
     */
    public static final String UNDEFINED = "";
    /**
     * Written from the job's worker thread and read by the UI through the getters.
     */
    private String globalVersion;
    private final String command;
    private IGlobalVersionCallback versionCallback;

    public GlobalVersionProvider(String command, IGlobalVersionCallback versionCallback) {
        this.command = command;
        this.versionCallback = versionCallback;
        // The callback may be invoked as soon as this first job finishes.
        refresh();
    }

    public void refresh() {
        Job getVerJob = new Job("Get global Node.js tooling version") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Process process = null;
                try {
                    ProcessBuilder builder = new ProcessBuilder(command, "--version");
                    builder.environment().putAll(System.getenv());
                    process = builder.start();
                    BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String out = stdInput.readLine();
                    if (out != null) {
                        // NPM will return version in form of '5.0.3', without
                        // leading 'v'
                        out = out.trim();
                        // Node.js prints a form such as v8.11.3, which is stored as 8.11.3.
                        if (out.startsWith("v"))
                            globalVersion = out.substring(1);
                        else
                            globalVersion = out;
                        if (versionCallback != null) {
                            versionCallback.globalVersionObtained(globalVersion);
                        }
                    }
                } catch (IOException e) {
                    // A command that is not on the path, for example, ends here, and the label
                    // later reads (not found).
                    globalVersion = UNDEFINED;

                } finally {
                    release(process);
                }
                // Always OK, so a failed probe never shows as a job error.
                return Status.OK_STATUS;
            }
        };
        getVerJob.setUser(false);
        getVerJob.setSystem(true);
        getVerJob.schedule();
    }

    public DataModelPropertyDescriptor createGlobalVerPropDescriptor() {
        String msg = "Use system installation";
        // Labels: no result yet gives Use system installation, a failure adds (not found), and a
        // version such as 6.4.1 adds (6.4.1).
        if (globalVersion != null) {
            if (UNDEFINED.equals(globalVersion)) {
                msg += " (not found)";
            } else {
                msg += " (" + globalVersion + ")";
            }
        }
        return new DataModelPropertyDescriptor("DEFAULT_VER_CONSTANT", msg);
    }

    public String getGlobalVersion() {
        return globalVersion;
    }

    private static void release(Process process) {
        // Null when the process never started. Each close failure is ignored so the remaining
        // streams are still closed and the process destroyed.
        if (process == null) {
            return;
        }
        try {
            process.getInputStream().close();
        } catch (IOException e) {
            // ignore
        }
        try {
            process.getErrorStream().close();
        } catch (IOException e) {
            // ignore
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            // ignore
        }
        process.destroy();
    }
}
