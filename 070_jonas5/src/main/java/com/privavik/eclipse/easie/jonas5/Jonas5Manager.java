package com.privavik.eclipse.easie.jonas5;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.JonasManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Easie launch manager for JOnAS server.  Handles launching the JOnAS 5 server
 * in the local install
 * @see JonasManager
 *
 */
public class Jonas5Manager extends JonasManager {
	//plugin
	private JonasLauncherPlugin plugin;

	/** 
	 * Default constructor
	 * @param thePlugin is JonasLauncherPlugin the launch manager is acting upon
	 */
	public Jonas5Manager(JonasLauncherPlugin thePlugin) {
		super(thePlugin);
		// Kept as a JonasLauncherPlugin so the preference store can be read for every launch.
		plugin = thePlugin;
	}
	
	/**
	 * Called by Easie to initiate server startup.  If successful the launch will be attached
	 * to the Eclipse debugger.
	 * @param theServerId is the IAppServer id associated with the local JOnAS install
	 * @param isDebugModel determines if the server is to be started in debug mode
	 * @param launchName is the name of the launch
	 * @throw CoreException if startup failed
	 */
	public void start(String theServerId, boolean isDebugModel, String launchName) throws CoreException
	{
		// The launch returned by startJonas is attached to the debugger; a CoreException from it
		// propagates before anything is shown.
		JavaVMUtility.showInDebugger(startJonas(theServerId, isDebugModel, launchName));
	}
	
	/**
	 * Called by Easie to initiate server shutdown.  If successful the launch will be attached
	 * to the Eclipse debugger.
	 * @param theServerId is the IAppServer id associated with the local JOnAS install
	 * @param launchName is the name of the launch
	 * @throw CoreException if shutdown failed
	 */
	public void stop(String theServerId, String launchName) throws CoreException
	{
		JavaVMUtility.showInDebugger(stopJonas(theServerId, launchName));
	}
	
	/**
	 * Private utility function that performs the actual JOnAS startup by launching the
	 * org.ow2.jonas.commands.admin.ClientAdmin class with the -start argument
	 * @param theServerId is the IAppServer id associated with the local JOnAS install
	 * @param isDebugModel determines if the server is to be started in debug mode
	 * @param launchName is the name of the launch
	 * @return Launch object that tracks the Eclipse launch state
	 * @throws CoreException if startup failed
	 */
	private Launch startJonas(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
		// Every argument is resolved from the preference store at call time, so preference changes
		// apply to the next start without rebuilding anything.
		IPreferenceStore prefStore = plugin.getPreferenceStore();		
		return JavaVMUtility.execute(
			Jonas5Constant.STARTUP_CLASS, 				//class to launch
			getStartupClasspathArgs(),					//classpath
			getStartupVMArgs(),							//VM args
			getStartupProgramArgs(),					//program args
			Jonas5Constant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
			JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)), //jdk installation 
			isDebugModel, 								//debug model
			theServerId,								//server id
			launchName,									//launch id
			new JSPSourceLocator(),						//source locator
			false										//executing as a shutdown?
		);
	}
	
	/**
	 * Private utility function that performs the actual JOnAS shutdown by launching the
	 * org.ow2.jonas.commands.admin.ClientAdmin class with the -stop argument
	 * @param theServerId is the IAppServer id associated with the local JOnAS install
	 * @param launchName is the name of the launch
	 * @return Launch object that tracks the Eclipse launch state
	 * @throws CoreException if initiation of shutdown process fails
	 */
	private Launch stopJonas(String theServerId, String launchName) throws CoreException {
		// The shutdown launch always runs with debug off, and passes true as the final flag to
		// mark it as a shutdown. STARTUP_DIRECTORY_ARG is the same object as
		// SHUTDOWN_DIRECTORY_ARG, so both launches use one working directory.
		IPreferenceStore prefStore = plugin.getPreferenceStore();		
		return JavaVMUtility.execute(
			Jonas5Constant.SHUTDOWN_CLASS,
			getShutdownClasspathArgs(),
			getShutdownVMArgs(),
			getShutdownProgramArgs(),
			Jonas5Constant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
			JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
			false,
			theServerId,
			launchName,
			new JSPSourceLocator(),
			true
		);
	}
	
	private String[]getStartupVMArgs() {
		return ParameterizedArgument.convertToStringArray(Jonas5Constant.STARTUP_VM_ARGS, plugin.getPreferenceStore());
	}

	private String[]getShutdownVMArgs() {
		// SHUTDOWN_VM_ARGS refers to STARTUP_VM_ARGS, so this yields the same strings as
		// getStartupVMArgs().
		return ParameterizedArgument.convertToStringArray(Jonas5Constant.SHUTDOWN_VM_ARGS, plugin.getPreferenceStore());
	}
	
	private String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(Jonas5Constant.STARTUP_CLASSPATH, plugin.getPreferenceStore());
	}

	private String[] getShutdownClasspathArgs() {
		// Likewise equal to the startup classpath, since SHUTDOWN_CLASSPATH refers to
		// STARTUP_CLASSPATH.
		return ParameterizedArgument.convertToStringArray(Jonas5Constant.SHUTDOWN_CLASSPATH, plugin.getPreferenceStore());
	}

	private String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(Jonas5Constant.STARTUP_PROGRAM_ARGS, plugin.getPreferenceStore());
	}

	private String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(Jonas5Constant.SHUTDOWN_PROGRAM_ARGS, plugin.getPreferenceStore());
	}

	/**
	 * Builds the configuration from the startup arguments, resolved from preferences at this
	 * moment. Unlike execute, the source locator is passed before the server id.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean isDebugModel, String theServerId, String theServerName, String bundleName, String serverClassName, String imageURL, String deploymentbaseDir) throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();		
		return JavaVMUtility.createLaunchConfiguration(
			Jonas5Constant.STARTUP_CLASS, 				//class to launch
			getStartupClasspathArgs(),					//classpath
			getStartupVMArgs(),							//VM args
			getStartupProgramArgs(),					//program args
			Jonas5Constant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
			JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)), //jdk installation 
			isDebugModel, 								//debug model
			new JSPSourceLocator(),						//source locator
			theServerId,
			theServerName,
			bundleName,
			serverClassName,
			imageURL,
			deploymentbaseDir
		);
	}
	

}
