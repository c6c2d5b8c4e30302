package com.privavik.eclipse.easie.jonas;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Manages the launch of Jonas if needed
 */
public class JonasManager {
	private JonasLauncherPlugin plugin;

	/**
	 * @param thePlugin The owning plugin 
	 */
	public JonasManager(JonasLauncherPlugin thePlugin) {
		plugin = thePlugin;
	}

	/**
	 * The launch is created first and then revealed in the debugger. The final false passed in
	 * startJonas leaves that step to this method.
	 */
	public void start(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
		JavaVMUtility.showInDebugger(startJonas(theServerId, isDebugModel, launchName));
	}

	public void stop(String theServerId, String launchName) throws CoreException {
		JavaVMUtility.showInDebugger(stopJonas(theServerId, launchName));
	}

	/** Code that does the actual work */
	private Launch startJonas(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// The working directory and JDK are read from the store on every call, so they reflect the
		// latest validation.
		return JavaVMUtility.execute(
			JonasConstant.STARTUP_CLASS,
			getStartupClasspathArgs(),
			getStartupVMArgs(),
			getStartupProgramArgs(),
			JonasConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
			JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
			isDebugModel,
			theServerId,
			launchName,
			new JSPSourceLocator(),
			false
			/* Showing in the debugger done in start() */
		);
	}

	private Launch stopJonas(String theServerId, String launchName) throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// Shutdown always launches in run mode, whatever the start mode was. It reuses
		// STARTUP_DIRECTORY_ARG, the same object as SHUTDOWN_DIRECTORY_ARG.
		return JavaVMUtility.execute(
			JonasConstant.SHUTDOWN_CLASS,
			getShutdownClasspathArgs(),
			getShutdownVMArgs(),
			getShutdownProgramArgs(),
			JonasConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
			JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
			false,
			theServerId,
			launchName,
			new JSPSourceLocator(),
			true
			/* showing in the debugger done in stop() */
		);
	}

	/** Returns the VM arguments based on the user's settings.
	 * 
	 * @return 
	 */
	private String[] getStartupVMArgs() {
		// Each getter rereads the preference store, so values written by isConfigured just before
		// a launch are picked up.
		return ParameterizedArgument.convertToStringArray(
			JonasConstant.STARTUP_VM_ARGS,
			plugin.getPreferenceStore());
	}

	/** Returns the VM arguments based on the user's settings for
	 *  the shutdown process.
	 * 
	 * @return
	 */
	private String[] getShutdownVMArgs() {
		return ParameterizedArgument.convertToStringArray(
			JonasConstant.SHUTDOWN_VM_ARGS,
			plugin.getPreferenceStore());
	}

	/** Returns the class path arguments based on the user's settings.
	 * 
	 * @return
	 */
	private String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
			JonasConstant.STARTUP_CLASSPATH,
			plugin.getPreferenceStore());
	}

	/** Returns the class path arguments based on the user's settings.
	 * 
	 * @return
	 */
	private String[] getShutdownClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
			JonasConstant.SHUTDOWN_CLASSPATH,
			plugin.getPreferenceStore());
	}
	/** Returns the program arguments based on the user's settings.
	 * 
	 * @return
	 */
	private String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
			JonasConstant.STARTUP_PROGRAM_ARGS,
			plugin.getPreferenceStore());
	}

	/** Returns the program arguments based on the user's settings 
	 * for the shutdown process.
	 * 
	 * @return
	 */
	private String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
			JonasConstant.SHUTDOWN_PROGRAM_ARGS,
			plugin.getPreferenceStore());
	}

	/** Creates the <code>ILaunchConfigurationWorkingCopy</code> used 
	 * to start the Jonas (TM) Server.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
			boolean isDebugModel,
			String theServerId,
			String theServerName,
			String bundleName,
			String serverClassName,
			String imageURL,
			String deploymentbaseDir)
			throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		// This passes the same class, arrays, directory and JDK as startJonas, so a saved
		// configuration starts the server the way start() does.
		return JavaVMUtility.createLaunchConfiguration(
			JonasConstant.STARTUP_CLASS,
			getStartupClasspathArgs(),
			getStartupVMArgs(),
			getStartupProgramArgs(),
			JonasConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
			JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
			isDebugModel,
			new JSPSourceLocator(),
			theServerId,
			theServerName,
			bundleName,
			serverClassName,
			imageURL,
			deploymentbaseDir
		);
	}
}
