/*
 * Supplies the launch tables of SunWebserverConstant to the SunManager base, each resolved against
 * the plugin's preference store, and runs the service commands that SunWebserver builds. The
 * startup and shutdown getters resolve the same shared tables, except for the program arguments.
 * start and stop with a server id have empty bodies; SunWebserver launches through startServer and
 * stopServer instead.
 */
package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.SunManager;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/**
 * This class is used to do the low-level operations for launching and stopping 
 * the server.
 * 
 */
public class SunWebserverManager extends SunManager {

	public SunWebserverManager(SunLauncherPlugin thePlugin) {
		super(thePlugin);
	}

	/**
	 * The preference store is fetched on each call, not held by the manager.
	 */
	protected String getStartupDirectory() {
		return SunWebserverConstant.STARTUP_DIRECTORY_ARG.
												getParameterString(getPlugin().getPreferenceStore());
	}

	protected String[] getStartupVMArgs() {
		return ParameterizedArgument.convertToStringArray(
												SunWebserverConstant.STARTUP_VM_ARGS, 
											getPlugin().getPreferenceStore());
	}

	/**
	 * Resolves the same table as getStartupVMArgs, since SHUTDOWN_VM_ARGS refers to the same
	 * array.
	 */
	protected String[] getShutdownVMArgs() {
		return ParameterizedArgument.convertToStringArray(
												SunWebserverConstant.SHUTDOWN_VM_ARGS, 
											getPlugin().getPreferenceStore());
	}

	protected String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
												SunWebserverConstant.STARTUP_CLASSPATH, 
											getPlugin().getPreferenceStore());
	}

	/**
	 * Likewise resolves the same table as the startup classpath.
	 */
	protected String[] getShutdownClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
												SunWebserverConstant.SHUTDOWN_CLASSPATH, 
											getPlugin().getPreferenceStore());
	}

	protected String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
												SunWebserverConstant.STARTUP_PROGRAM_ARGS, 
											getPlugin().getPreferenceStore());
	}

	/**
	 * The only shutdown getter whose result differs from its startup counterpart.
	 */
	protected String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
												SunWebserverConstant.SHUTDOWN_PROGRAM_ARGS, 
											getPlugin().getPreferenceStore());
	}

	/**
	 * On Windows the command ("net start <service>") is split at whitespace. Elsewhere it is the
	 * script's path, passed whole, so a configuration path with spaces stays one argument.
	 */
	public Process startServer(String command) throws IOException{
		return PlatformUtil.isWindowsPlatform() ? Runtime.getRuntime().exec(command) : Runtime.getRuntime().exec(new String[] {command});
	}
	
	/**
	 * Follows the same split rule as startServer: on Windows "net stop <service>" is parsed into
	 * words, while elsewhere the stopserv path is passed as a single argument.
	 */
	public Process stopServer(String command) throws IOException{
		return PlatformUtil.isWindowsPlatform() ? Runtime.getRuntime().exec(command) : Runtime.getRuntime().exec(new String[] {command});
	}

	/**
	 * Has no effect; the server is started through startServer from SunWebserver.
	 */
	public void start(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
	}

	/**
	 * Has no effect; the server is stopped through stopServer from SunWebserver.
	 */
	public void stop(String theServerId, String launchName) throws CoreException {
	}
}
