/*
 * Describes a command to run in a terminal: its command line, title and working directory, how it
 * adjusts the environment, how it validates itself, and how an exit code maps to a status.
 */
package com.privavik.eclipse.webclipse.terminal;

import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public interface ITerminalCommand {
    public String getCommand();

    public String getTitle();

    public void customizeEnvironment(IEnvironmentCustomizer target);

    public String getWorkingDirectory();

    public void setWorkingDirectory(String workingDirectory);

    public IStatus getExitStatus(int exitValue);

    public void validate() throws CoreException;
}
