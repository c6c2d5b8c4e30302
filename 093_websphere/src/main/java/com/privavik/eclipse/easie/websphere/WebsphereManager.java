package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Agent to manage the Websphere application server launch.
 */
public class WebsphereManager {

	/**
	 * Start the Websphere application server with 
	 * optional debugging.
	 * @param isDebugModel true, start Websphere initially in 
	 * 		debug mode.
	 */
	public void start(String theServerId, boolean isDebugModel, String launchName)
			throws CoreException {
		// The Launch returned by startWebsphere is handed straight to the debugger view.
		JavaVMUtility.showInDebugger(startWebsphere(theServerId, isDebugModel, launchName));
	}

	/**
	 * Stop the Websphere application server.
	 */
	public void stop(String theServerId, String launchName)
			throws CoreException {
		JavaVMUtility.showInDebugger(stopWebsphere(theServerId, launchName));
	}

	/**
	 * Start the Websphere application server with 
	 * optional debugging.
	 * @param isDebugModel true, start Websphere initially in 
	 * 		debug mode.
	 */
	private Launch startWebsphere(String theServerId, boolean isDebugModel, String launchName)
			throws CoreException {
		
	    // prepare the environment to start Websphere
	    IPreferenceStore prefStore =
	        WebsphereLauncherPlugin.getInstance().getPreferenceStore();
	    
		// Every argument is resolved from the preference store at call time. Websphere4 runs
		// validateConfiguration first, so the derived paths written there are current. The debug
		// mode is supplied by the caller.
		return JavaVMUtility.execute(WebsphereConstant.STARTUP_CLASS,
		        getStartupClasspathArgs(),
		        getStartupVMArgs(), getStartupProgramArgs(),
		        WebsphereConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
		        JavaVMUtility.getVMInstall(
		            ServerPreferencesUtils.getJDKInstallationName(prefStore)), 
		        isDebugModel, theServerId, launchName, new JSPSourceLocator(), false); 

	}

	/**
	 * Stop the Websphere application server.
	 */
	private Launch stopWebsphere(String theServerId, String launchName)
			throws CoreException {
		
	    // prepare the environment to stop Websphere
	    IPreferenceStore prefStore =
	        WebsphereLauncherPlugin.getInstance().getPreferenceStore();
	    
		// Shutdown always launches without debugging. It uses STARTUP_DIRECTORY_ARG, which is the
		// same object as SHUTDOWN_DIRECTORY_ARG, so both run from the home "/bin" directory.
		return JavaVMUtility.execute(WebsphereConstant.SHUTDOWN_CLASS,
		        getShutdownClasspathArgs(),
		        getShutdownVMArgs(), getShutdownProgramArgs(),
		        WebsphereConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
		        JavaVMUtility.getVMInstall(
		            ServerPreferencesUtils.getJDKInstallationName(prefStore)), 
		        false, theServerId, launchName, new JSPSourceLocator(), true);

	}

    /**
     * Each getter rebuilds its array from the current preferences on every call. Nothing is
     * cached, so a changed preference applies to the next launch.
     */
    private String[] getStartupVMArgs() {
        return ParameterizedArgument.convertToStringArray(WebsphereConstant.STARTUP_VM_ARGS,
                WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }
    
    /**
     * Unlike startup, there is no LIBRARY_PATH or OPT_VM_ARGS entry here, and the CORBA value
     * points at the client properties.
     */
    private String[] getShutdownVMArgs() {
        return ParameterizedArgument.convertToStringArray(WebsphereConstant.SHUTDOWN_VM_ARGS,
                WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }
    
    /**
     * The startup classpath adds the PREPEND_CLASSPATH1 and OPT_CLASSPATH1 entries around the two
     * home entries. The shutdown classpath has only the home entries.
     */
    private String[] getStartupClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(WebsphereConstant.STARTUP_CLASSPATH,
                WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }

    private String[] getShutdownClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(WebsphereConstant.SHUTDOWN_CLASSPATH,
                WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }

    private String[] getStartupProgramArgs() {
        return ParameterizedArgument.convertToStringArray(WebsphereConstant.STARTUP_PROGRAM_ARGS,
                WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }

    private String[] getShutdownProgramArgs() {
        return ParameterizedArgument.convertToStringArray(WebsphereConstant.SHUTDOWN_PROGRAM_ARGS,
                WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }

	/**
	 * Create an Eclipse launch configuration that can be invoked 
	 * to start the Websphere application server. This allows
	 * Websphere under a debugger to be manipulated by the Debug 
	 * Perspective. 
	 * @return ILaunchConfigurationWorkingCopy configuration that
	 *    will allow a JVM and Websphere to be executed under the
	 *    Debug Perspective. 
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean isDebugModel, String theServerId, 
			String theServerName, String bundleName, String serverClassName,
			String imageURL, String deploymentbaseDir) throws CoreException {
	    // prepare the environment to start the Java Virtual Machine
	    IPreferenceStore prefStore =
	        WebsphereLauncherPlugin.getInstance().getPreferenceStore();

	    // This uses the same class, arguments, directory and JVM as startWebsphere, so a launch
	    // from this configuration matches a direct start. The two must change together.
	    return JavaVMUtility.createLaunchConfiguration(WebsphereConstant.STARTUP_CLASS,
		        getStartupClasspathArgs(), getStartupVMArgs(),
		        getStartupProgramArgs(), 
		        WebsphereConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
		        JavaVMUtility.getVMInstall(
		            ServerPreferencesUtils.getJDKInstallationName(prefStore)), 
		        isDebugModel, new JSPSourceLocator(), theServerId, theServerName, bundleName, serverClassName,
				imageURL, deploymentbaseDir);
	}
}
