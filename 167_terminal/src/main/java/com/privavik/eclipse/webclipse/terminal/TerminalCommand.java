/*
 * Holds a command string, a title and a working directory for a terminal command. It makes no
 * environment changes and does no validation. Any nonzero exit code is treated as an error.
 */
package com.privavik.eclipse.webclipse.terminal;

import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;

public class TerminalCommand implements ITerminalCommand {
    private String command;
    private String title;
    private String workingDir;

    public TerminalCommand(String[] command, File workingDir, String title) {
        // DebugPlugin.renderArguments joins the argument array into a single command-line string.
        this(DebugPlugin.renderArguments(command, null), workingDir, title);
    }

    public TerminalCommand(String command, File workingDir, String title) {
        this.command = command;
        this.title = title;
        // workingDir must be non-null because toString is called on it. For example, new
        // File("/tmp/x") is stored as "/tmp/x".
        this.workingDir = workingDir.toString();
    }

    /**
     * The working directory stays null until setWorkingDirectory is called.
     */
    public TerminalCommand(String command, String title) {
        this.command = command;
        this.title = title;
    }

    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDir = workingDirectory;
    }

    public String getWorkingDirectory() {
        return workingDir;
    }

    public void customizeEnvironment(IEnvironmentCustomizer target) {
    }

    @Override
    public IStatus getExitStatus(int exitValue) {
        return defaultGetExitStatus(command, exitValue);
    }

    /**
     * This is static so other commands can reuse the rule. Exit value 0 gives OK_STATUS. Any other
     * value, such as 2, gives an ERROR status whose message includes the command and the exit
     * value.
     */
    public static IStatus defaultGetExitStatus(String command, int exitValue) {
        if (exitValue != 0) {
            return new Status(IStatus.ERROR, TerminalPlugin.PLUGIN_ID,
                    MessageFormat.format("Unexpected exit value executing:\n {0} (exit value: {1})", command, //$NON-NLS-1$
                            exitValue));
        }
        return Status.OK_STATUS;
    }

    @Override
    public void validate() {
    }
}
