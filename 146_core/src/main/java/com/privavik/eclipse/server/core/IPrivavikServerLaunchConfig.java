package com.privavik.eclipse.server.core;

import java.util.Map;

import org.eclipse.jdt.launching.IVMInstall;

/** A snapshot of the settings one server process (startup or shutdown) is launched with. */
public interface IPrivavikServerLaunchConfig {

	String[] getLaunchProgramArguments();

	String[] getLaunchVMArguments();

	/** The VM to run the server with, or null to keep the configuration's JRE. */
	IVMInstall getLaunchVMInstall();

	/** The server's environment variables, or null when it sets none. */
	Map<String, String> getEnvironmentVars();

	/** Whether the variables replace the system environment instead of being appended. */
	boolean shouldReplaceSystemEnvVars();
}
