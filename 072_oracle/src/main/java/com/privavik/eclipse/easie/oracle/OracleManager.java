/*
 * Turns preference-store values into JVM launches for an Orion or OC4J server. start and stop each
 * build a launch through JavaVMUtility.execute and pass it on to showInDebugger.
 * createLaunchConfiguration builds the same startup arguments into a launch configuration instead.
 * The Orion/OC4J choice is made by plugin.isOrion(null) on every call, so the class and classpath
 * follow the ORION_HOME stored at that moment. Only the plugin reference is kept between calls.
 */
package com.privavik.eclipse.easie.oracle;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

public class OracleManager {

	private OracleLauncherPlugin plugin;
	
	public OracleManager(OracleLauncherPlugin thePlugin) {
		plugin = thePlugin;
	}

	public void start(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
		JavaVMUtility.showInDebugger(startOrion(theServerId, isDebugModel, launchName));
	}

	public void stop(String theServerId, String launchName) throws CoreException {
		JavaVMUtility.showInDebugger(stopOrion(theServerId, launchName));
	}
	
	/**
	 * If the Orion jar is missing, the OC4J names are used even when neither jar exists. Running
	 * plugin.isConfigured first rules that out.
	 */
	private Launch startOrion(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		return JavaVMUtility.execute(
            plugin.isOrion(null) ? OracleConstant.STARTUP_CLASS_ORION : OracleConstant.STARTUP_CLASS_OC4J, 
            getStartupClasspathArgs(),
            getStartupVMArgs(),
            getStartupProgramArgs(),
            OracleConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
            JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
            isDebugModel,
            theServerId,
            launchName,
            new JSPSourceLocator(),
            false);
	}
	
	/**
	 * Stopping always runs admin.jar outside the debugger. It uses the same ORION_HOME working
	 * directory as startup.
	 */
	private Launch stopOrion(String theServerId, String launchName) throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		return JavaVMUtility.execute(
            OracleConstant.SHUTDOWN_CLASS,
            getShutdownClasspathArgs(),
            getShutdownVMArgs(),
            getShutdownProgramArgs(),
            OracleConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
            JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
            false,
            theServerId,
            launchName,
            new JSPSourceLocator(),
            true);
	}
		
	//----- Startup Definitions -------------------------------------------------------------
	
	private String[] getStartupVMArgs() {
		// Each getter resolves its template against the preference store at call time, so changed
		// preferences take effect on the next launch.
		return ParameterizedArgument.convertToStringArray(OracleConstant.STARTUP_VM_ARGS, plugin.getPreferenceStore());
	}
	
	private String[] getStartupClasspathArgs() {
		// This choice must match the startup class picked in startOrion; both make their own
		// isOrion(null) call.
		return ParameterizedArgument.convertToStringArray(plugin.isOrion(null) ? OracleConstant.ORION_STARTUP_CLASSPATH : OracleConstant.OC4J_STARTUP_CLASSPATH, plugin.getPreferenceStore());
	}
	
	private String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(OracleConstant.STARTUP_PROGRAM_ARGS, plugin.getPreferenceStore());
	}
	
	private String[] getShutdownClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(OracleConstant.SHUTDOWN_CLASSPATH, plugin.getPreferenceStore());
	}
	
	private String[] getShutdownVMArgs() {
		return ParameterizedArgument.convertToStringArray(OracleConstant.SHUTDOWN_VM_ARGS, plugin.getPreferenceStore());
	}
	
	protected String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(OracleConstant.SHUTDOWN_PROGRAM_ARGS, plugin.getPreferenceStore());
	}
	
	/**
	 * Builds the same startup class, arguments, directory and JVM as startOrion, but takes no
	 * launch name. The server's id, name, bundle, class, image and deployment directory are passed
	 * after the source locator.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration( boolean isDebugModel, String theServerId, String theServerName, String bundleName, String serverClassName, String imageURL, String deploymentbaseDir) throws CoreException {
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		return JavaVMUtility.createLaunchConfiguration(
				plugin.isOrion(null) ? OracleConstant.STARTUP_CLASS_ORION : OracleConstant.STARTUP_CLASS_OC4J,
	            getStartupClasspathArgs(),
	            getStartupVMArgs(),
	            getStartupProgramArgs(),
	            OracleConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
	            JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)),
	            isDebugModel,
	            new JSPSourceLocator(),
	            theServerId, theServerName, bundleName, serverClassName, imageURL, deploymentbaseDir
		);
	}

	protected OracleLauncherPlugin getPlugin() {
		return plugin;
	}
}
