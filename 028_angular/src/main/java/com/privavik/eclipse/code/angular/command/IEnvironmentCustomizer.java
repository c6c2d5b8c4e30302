/*
 * Callback passed to ITerminalCommand.customizeEnvironment, taking a File for its single
 * prefixToPath operation.
 */
package com.privavik.eclipse.code.angular.command;

import java.io.File;

public interface IEnvironmentCustomizer {
	public void prefixToPath(File nodePath);
}
