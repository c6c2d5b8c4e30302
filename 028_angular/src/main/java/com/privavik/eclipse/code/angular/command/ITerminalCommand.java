/*
 * Contract for a terminal command: its text and title, an environment callback, a working
 * directory, mapping an exit code to an IStatus, and validation that may throw CoreException.
 */
package com.privavik.eclipse.code.angular.command;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public interface ITerminalCommand {
	public String getCommand();
	public String getTitle();
	public void customizeEnvironment(IEnvironmentCustomizer customizer);
	public void setWorkingDirectory(String workingDirectory);
	public String getWorkingDirectory();
	public IStatus getExitStatus(int exitCode);
	public void validate() throws CoreException;

}
