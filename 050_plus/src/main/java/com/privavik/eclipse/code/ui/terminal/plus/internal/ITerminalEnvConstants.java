/*
 * Holds the environment-map keys that terminal setup reads and writes, such as the project path,
 * working directory and shell, plus the shell file names used to pick bash on Windows and Unix.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

public interface ITerminalEnvConstants
{

	public static final String PROJECTPATH = "PROJECTPATH"; //$NON-NLS-1$
	public static final String PTYSHELLARGS = "PTYSHELLARG"; //$NON-NLS-1$
	public static final String PTYSHELLCMDLINE = "PTYSHELLCMDLINE"; //$NON-NLS-1$
	public static final String PTYCWD = "PTYCWD"; //$NON-NLS-1$
	public static final String PTYSHELL = "PTYSHELL"; //$NON-NLS-1$
	public static final String SHELL = "SHELL"; //$NON-NLS-1$

	public static final String WINDOWS_SHELL_EXE = "sh.exe"; //$NON-NLS-1$
	public static final String UNIX_BASH = "/bin/bash"; //$NON-NLS-1$
}
