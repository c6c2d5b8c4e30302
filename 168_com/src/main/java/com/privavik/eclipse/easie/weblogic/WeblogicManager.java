package com.privavik.eclipse.easie.weblogic;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class providing data and method for launching, controlling, and configuring
 * the server.
 */

public class WeblogicManager {
	/**
	 * Owning plugin.
	 */
	private WeblogicLauncherPlugin plugin;
	/**
	 * Constructor for the WeblogicManager object
	 * 
	 * @param thePlugin
	 *            Owning plugin.
	 */
	public WeblogicManager(WeblogicLauncherPlugin thePlugin) {
		plugin = thePlugin;
	}
	/**
	 * Starts the WebLogic server.
	 * 
	 * @param theServerId
	 *            Unique ID of the server being executed -- used to match the
	 *            (WebLogic) launching process to its server adapter instance.
	 * @param theIsDebugFlag
	 *            Whether the server adapter is supposed to be run in debug or
	 *            not.
	 * @exception CoreException
	 *                An exception occurred while starting the server.
	 */
	public void start(String theServerId, boolean theIsDebugFlag)
			throws CoreException {
		JavaVMUtility.showInDebugger(startWeblogic(theServerId,
				theIsDebugFlag));
	}
	/**
	 * Shuts down the WebLogic server.
	 * 
	 * @param theServerId
	 *            Unique ID of the server being executed -- used to match the
	 *            (WebLogic) launching process to its server adapter instance.
	 * @exception CoreException
	 *                An exception occurred while shutting down the server.
	 */
	public void stop(String theServerId) throws CoreException {
		JavaVMUtility.showInDebugger(stopWeblogic(theServerId));
	}
	/**
	 * Execute WebLogic using the given parameters.
	 * 
	 * @param theServerId
	 *            Unique ID of the server being executed -- used to match the
	 *            (WebLogic) launching process to its server adapter instance.
	 * @param theIsDebugFlag
	 *            Whether the server adapter is supposed to be run in debug or
	 *            not.
	 * @return Created launch object.
	 * @exception CoreException
	 *                An exception occurred while starting WebLogic.
	 */
	private Launch startWeblogic(String theServerId, boolean theIsDebugFlag)
			throws CoreException {
		// Startup passes VM arguments, no program arguments, the chosen debug flag and false as
		// the last flag. Shutdown passes no VM arguments, program arguments, debug off and true.
		// createLaunchConfiguration builds the same startup command, so the two should change
		// together.
		return JavaVMUtility
				.execute(
						getStartupClassName(),
						getClasspathArgs(),
						getStartupVMArgs(),
						null,
						WeblogicConstant.STARTUP_DIRECTORY_ARG
								.getParameterString(getPreferenceStore()),
						com.privavik.eclipse.core.JavaVMUtility
								.getVMInstall(getPreferenceStore().getString(
										"JDK_INSTALLATION_NAME")),
						theIsDebugFlag, theServerId, new JSPSourceLocator(),
						false);
	}
	/**
	 * Executes WebLogic to shut down the server using the given parameters.
	 * 
	 * @param theServerId
	 *            Unique ID of the server being executed -- used to match the
	 *            (WebLogic) launching process to its server adapter instance.
	 * @return Created launch object.
	 * @exception CoreException
	 *                An exception occurred while shutting down the server.
	 */
	private Launch stopWeblogic(String theServerId) throws CoreException {
		return JavaVMUtility
				.execute(
						getShutdownClassName(),
						getShutdownClasspathArgs(),
						null,
						getShutdownProgramArgs(),
						WeblogicConstant.STARTUP_DIRECTORY_ARG
								.getParameterString(getPreferenceStore()),
						com.privavik.eclipse.core.JavaVMUtility
								.getVMInstall(getPreferenceStore().getString(
										"JDK_INSTALLATION_NAME")), false,
						theServerId, new JSPSourceLocator(), true);
	}
	/**
	 * Utility method to obtain the class used to shut down the web server.
	 * 
	 * @return Fully qualified class name.
	 */
	protected String getShutdownClassName() {
		return WeblogicConstant.SHUTDOWN_CLASS;
	}
	/**
	 * Utility method to obtain the class used to start the web server.
	 * 
	 * @return Fully qualified class name.
	 */
	protected String getStartupClassName() {
		return WeblogicConstant.STARTUP_CLASS;
	}
	/**
	 * Utility method to obtain the VM arguments needed to start the server.
	 * 
	 * @return Array of arguments needed to start the server.
	 */
	protected String[] getStartupVMArgs() {
		// -Djava.library.path reads LIBRARY_PATH and the classpath reads JDK_HOME. Both are
		// written by the plugin's isConfigured when all its checks pass, so these arrays reflect
		// its last successful run.
		return ParameterizedArgument.convertToStringArray(
				WeblogicConstant.STARTUP_VM_ARGS, getPreferenceStore());
	}
	/**
	 * Utility method to obtain the program arguments needed to shut down the
	 * server.
	 * 
	 * @return Array of arguments needed to shut down the server.
	 */
	protected String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
				plugin.isWeblogic6(getPreferenceStore()) ? WeblogicConstant.SHUTDOWN_PROGRAM_ARGS_WLS6
						: WeblogicConstant.SHUTDOWN_PROGRAM_ARGS,
				getPreferenceStore());
	}
	/**
	 * Utility method to obtain the classpath arguments needed to start the
	 * server.
	 * 
	 * @return Array of arguments needed to start the server.
	 */
	protected String[] getClasspathArgs() {
		// Entry order is the classpath order: PREPEND_CLASSPATH1 entries first, then tools.jar
		// from JDK_HOME, then weblogic_sp.jar and weblogic.jar from both the lib and server/lib
		// layouts, and OPT_CLASSPATH1 entries last.
		return ParameterizedArgument.convertToStringArray(
				WeblogicConstant.CLASSPATH, getPreferenceStore());
	}
	/**
	 * Utility method to obtain the classpath arguments needed to shut down the
	 * server.
	 * 
	 * @return Array of arguments needed to shut down the server.
	 */
	protected String[] getShutdownClasspathArgs() {
		// The shutdown classpath has only the WebLogic jars for both layouts, with no tools.jar
		// and no user entries.
		return ParameterizedArgument.convertToStringArray(
				WeblogicConstant.SHUTDOWN_CLASSPATH, getPreferenceStore());
	}
	/**
	 * Returns the preference store for this server adapter.
	 * 
	 * @return Preference store.
	 */
	protected IPreferenceStore getPreferenceStore() {
		// Always the plugin's own store, so launches ignore any other store passed to
		// isConfigured.
		return getPlugin().getPreferenceStore();
	}
	/**
	 * Returns the plugin instance for this manager.
	 * 
	 * @return Plugin instance.
	 */
	protected WeblogicLauncherPlugin getPlugin() {
		return plugin;
	}
	/**
	 * Creates a launch configuration.
	 * 
	 * @param theServerId
	 *            Unique ID of the server being executed -- used to match the
	 *            (WebLogic) launching process to its server adapter instance.
	 * @param theServerName
	 *            Name of the server adapter.
	 * @param isDebugModel
	 *            Whether the server is supposed to be run in debug or not.
	 * @return Working copy of the launch configuration.
	 * @exception CoreException
	 *            An exception occurred creating the launch configuration.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
			String theServerId, String theServerName, boolean isDebugModel)
			throws CoreException {
		// Uses the same class, classpath, VM arguments and directory as startWeblogic, so a change
		// to one should be made in the other.
		return JavaVMUtility.createLaunchConfiguration(getStartupClassName(),
				getClasspathArgs(), getStartupVMArgs(), null,
				WeblogicConstant.STARTUP_DIRECTORY_ARG
						.getParameterString(getPreferenceStore()),
				com.privavik.eclipse.core.JavaVMUtility
						.getVMInstall(getPreferenceStore().getString(
								"JDK_INSTALLATION_NAME")), isDebugModel,
				theServerId, theServerName, new JSPSourceLocator());
	}
}
