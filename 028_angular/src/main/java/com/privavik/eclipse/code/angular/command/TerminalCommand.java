/*
 * Holds the shared exit-status helper that Command.getExitStatus calls with its full command text.
 */
package com.privavik.eclipse.code.angular.command;

import org.eclipse.core.runtime.IStatus;

public class TerminalCommand {
	public static IStatus defaultGetExitStatus(String command, int exitCode) {
		return null;
	}
}
