package com.privavik.eclipse.easie.geronimo2;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Builds Java launches for the server, the deployer and the undeployer from the Geronimo2Constant
 * tables. It holds no state, so callers create a new one for each operation.
 */
public class Geronimo2Manager {
	/***************************************/
	// External API
	/***************************************/

	/**
	 * Launches Geronimo in the given model.
	 * 
	 * @param theServerId
	 *            the unique identifier for the server instance to be launched
	 * @param isDebugModel
	 *            <code>true</code> to launch in debug modle,
	 *            <code>false</code> to launch in run model
	 */
	public void start(String theServerId, boolean isDebugModel, String launchName)
			throws CoreException {
		// The launch is handed to the debugger view whether it runs in debug or run mode.
		JavaVMUtility.showInDebugger(startGeronimo(theServerId, isDebugModel,
				launchName));
	}

	/**
	 * Terminates a Geronimo server instance if one happens to be running.
	 * 
	 * @param theServerId
	 *            the unique identifier for the server instance to be stopped
	 */
	public void stop(String theServerId) throws CoreException {
		// Finds the running launch by server id, so the id must match the one passed to start.
		JavaVMUtility.terminate(JavaVMUtility.getLaunchByServerId(theServerId),
				EASIEConstant.SHUTDOWN_SERVER_MESSAGE);
	}

	/**
	 * Runs the deployer on the given deployed.jar. Launches it and shows it in
	 * the console, but doesn't provide any kind of error monitoring on the
	 * console.
	 * 
	 * @param theDeployedArchivePath
	 *            the absolute path to the deployed.jar archive.
	 */
	public void runDeployer(IPath theDeployedArchivePath, String launchName)
			throws CoreException {
		JavaVMUtility.showInDebugger(deployToGeronimo(theDeployedArchivePath, launchName));
	}

	/**
	 * Runs the undeployer on the given deployed.jar. Launches it and shows it in
	 * the console, but doesn't provide any kind of error monitoring on the
	 * console.
	 * 
	 * @param theDeployedArchivePath
	 *            the absolute path to the deployed.jar archive.
	 */
	public void runUndeployer(IPath theDeployedArchivePath, String launchName)
			throws CoreException {
		JavaVMUtility.showInDebugger(undeployFromGeronimo(theDeployedArchivePath, launchName));
	}

	/***************************************/
	// Internal methods
	/***************************************/

	/**
	 * Internal method to launch Geronimo in the given launch model.
	 * 
	 * @param theServerId
	 *            the unique identifier for the server instance to be launched
	 * @param isDebugModel
	 *            <code>true</code> to launch in debug modle,
	 *            <code>false</code> to launch in run model
	 */
	private Launch startGeronimo(String theServerId, boolean isDebugModel,
			String launchName) throws CoreException {
		// Every launch uses "-jar", takes its working directory from STARTUP_DIRECTORY_ARG and its
		// JVM from the configured JDK name, all read from the plugin preference store.
		IPreferenceStore prefStore = Geronimo2LauncherPlugin.getInstance()
				.getPreferenceStore();

		return JavaVMUtility.execute(
				"-jar",
				getStartupClasspathArgs(),
				getStartupVMArgs(),
				getStartupProgramArgs(),
				Geronimo2Constant.STARTUP_DIRECTORY_ARG
						.getParameterString(prefStore),
				JavaVMUtility
						.getVMInstall(ServerPreferencesUtils
								.getJDKInstallationName(prefStore)),
				isDebugModel, theServerId, launchName, new JSPSourceLocator(), false);

	}

	/**
	 * Actually runs the deploy process using the deploy tool and the deployed.jar
	 * archive.
	 * 
	 * @param deployedPath
	 *            the absolute path to the deployed.jar archive
	 */
	private Launch deployToGeronimo(IPath deployedPath, String launchName)
			throws CoreException {
		IPreferenceStore prefStore = Geronimo2LauncherPlugin.getInstance()
				.getPreferenceStore();

		String programArgs[] = getDeploymentProgramArgs();
		// Replaces the trailing placeholder with the OS-specific archive path. This relies on the
		// placeholder converting to the last string.
		programArgs[programArgs.length - 1] = deployedPath.toOSString();

		// The deployer always runs in run mode under its own id "Geronimo Deployer", so it does
		// not share the server's id.
		return JavaVMUtility.execute(
				"-jar",
				getStartupClasspathArgs(),
				getStartupVMArgs(),
				programArgs,
				Geronimo2Constant.STARTUP_DIRECTORY_ARG
						.getParameterString(prefStore),
				JavaVMUtility
						.getVMInstall(ServerPreferencesUtils
								.getJDKInstallationName(prefStore)), false,
				"Geronimo Deployer", launchName, new JSPSourceLocator(), false);
	}

	/**
	 * Actually runs the undeploy process using the deploy tool and the
	 * deployed.jar archive.
	 * 
	 * @param deployedPath
	 *            the absolute path to the deployed.jar archive
	 */
	private Launch undeployFromGeronimo(IPath deployedPath, String launchName)
			throws CoreException {
		IPreferenceStore prefStore = Geronimo2LauncherPlugin.getInstance()
				.getPreferenceStore();

		String programArgs[] = getUndeploymentProgramArgs();
		// The undeployer takes the archive name without its extension: "/ws/deploy/myapp.war"
		// becomes "myapp".
		programArgs[programArgs.length - 1] = deployedPath
				.removeFileExtension().lastSegment();

		return JavaVMUtility.execute(
				"-jar",
				getStartupClasspathArgs(),
				getStartupVMArgs(),
				programArgs,
				Geronimo2Constant.STARTUP_DIRECTORY_ARG
						.getParameterString(prefStore),
				JavaVMUtility
						.getVMInstall(ServerPreferencesUtils
								.getJDKInstallationName(prefStore)),
				false, "Geronimo Deployer", launchName, new JSPSourceLocator(), false);

	}

	private String[] getStartupVMArgs() {
		return ParameterizedArgument
				.convertToStringArray(Geronimo2Constant.STARTUP_VM_ARGS,
						Geronimo2LauncherPlugin.getInstance()
								.getPreferenceStore());
	}

	private String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
				Geronimo2Constant.STARTUP_CLASSPATH, Geronimo2LauncherPlugin
						.getInstance().getPreferenceStore());
	}

	private String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
				Geronimo2Constant.STARTUP_PROGRAM_ARGS, Geronimo2LauncherPlugin
						.getInstance().getPreferenceStore());
	}

	private String[] getDeploymentProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
				Geronimo2Constant.DEPLOY_PROGRAM_ARGS, Geronimo2LauncherPlugin
						.getInstance().getPreferenceStore());
	}

	private String[] getUndeploymentProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
				Geronimo2Constant.UNDEPLOY_PROGRAM_ARGS,
				Geronimo2LauncherPlugin.getInstance().getPreferenceStore());
	}

	/**
	 * Builds a stored launch configuration from the same classpath, VM and program arguments that
	 * startGeronimo uses.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean isDebugModel,
			String theServerId, String theServerName, String bundleName, String serverClassName, String imageURL, String deploymentbaseDir) throws CoreException
	 	{		
			IPreferenceStore prefStore = Geronimo2LauncherPlugin.getInstance()
				.getPreferenceStore();

		return JavaVMUtility.createLaunchConfiguration("-jar",
			getStartupClasspathArgs(),
			getStartupVMArgs(),
			getStartupProgramArgs(),
			Geronimo2Constant.STARTUP_DIRECTORY_ARG
				.getParameterString(prefStore),
				JavaVMUtility
				.getVMInstall(ServerPreferencesUtils
				.getJDKInstallationName(prefStore)),
				isDebugModel, 
				new JSPSourceLocator(), 
				theServerId, 
				theServerName,
				bundleName,
				serverClassName,
				imageURL, 
				deploymentbaseDir);				
	}
	
	
}
