/*
 * Starts, stops and prepares launch configurations for a GlassFish 3 server. It turns the constant
 * argument lists into strings against the plugin's preference store and hands them, along with the
 * JDK chosen in preferences, to JavaVMUtility. Every argument getter re-reads the store on each
 * call, so preference changes apply to the next launch. Stopping runs the asadmin stop launch and
 * shows it in the debugger. A background thread then forces termination if the launch is still
 * running after seven seconds.
 */
package com.privavik.eclipse.easie.sunglassfishv3final;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3Manager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

public class Glassfish3FinalManager extends Glassfish3Manager {

	/**
	 * Builds a configuration from the same startup class, classpath, arguments, directory and JDK
	 * that startSun uses, but does not launch it. The remaining parameters are passed through
	 * unchanged.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean isDebugModel, String theServerId, String theServerName, String bundleName, String serverClassName, final String imageURL, String deploymentbaseDir) throws CoreException {  
		IPreferenceStore prefStore = getPlugin().getPreferenceStore();
		return JavaVMUtility.createLaunchConfiguration(Glassfish3FinalConstant.STARTUP_CLASS, getStartupClasspathArgs(), getStartupVMArgs(), 
				getStartupProgramArgs(), getStartupDirectory(), 
				JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)), 
				isDebugModel, new JSPSourceLocator(), theServerId, theServerName, bundleName, serverClassName, imageURL, 
                deploymentbaseDir);
	}
	
	public Glassfish3FinalManager(SunLauncherPlugin thePlugin) {
		super(thePlugin);
	}
	
	/**
	 * This getter serves both start and stop, since the shutdown directory constant is the same
	 * object.
	 */
	protected String getStartupDirectory() {
		return Glassfish3FinalConstant.STARTUP_DIRECTORY_ARG.getParameterString(getPlugin().getPreferenceStore());
	}
	
	protected String[] getStartupVMArgs() {
		return ParameterizedArgument.convertToStringArray(Glassfish3FinalConstant.STARTUP_VM_ARGS, getPlugin().getPreferenceStore());
	}
	
	protected String[] getShutdownVMArgs() {
		return ParameterizedArgument.convertToStringArray(Glassfish3FinalConstant.SHUTDOWN_VM_ARGS, getPlugin().getPreferenceStore());
	}
	
	protected String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(Glassfish3FinalConstant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore());
	}
	
	protected String[] getShutdownClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(Glassfish3FinalConstant.SHUTDOWN_CLASSPATH, getPlugin().getPreferenceStore());
	}
	
	protected String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(Glassfish3FinalConstant.STARTUP_PROGRAM_ARGS, getPlugin().getPreferenceStore());
	}
	
	protected String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(Glassfish3FinalConstant.SHUTDOWN_PROGRAM_ARGS, getPlugin().getPreferenceStore());
	}
	
	/**
	 * Debug mode follows the caller's flag, and a new JSPSourceLocator is attached to each launch.
	 */
	protected Launch startSun(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
		IPreferenceStore prefStore = getPlugin().getPreferenceStore();
		return JavaVMUtility.execute(Glassfish3FinalConstant.STARTUP_CLASS, getStartupClasspathArgs(), getStartupVMArgs(), 
				getStartupProgramArgs(), getStartupDirectory(), 
				JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)), 
				isDebugModel, theServerId, launchName, new JSPSourceLocator(),false);
	}
	
	/**
	 * Never launches in debug mode. It uses the shutdown class, classpath and arguments, but takes
	 * its working directory from the startup directory getter.
	 */
	protected Launch stopSun(String theServerId, String launchName) throws CoreException {
		IPreferenceStore prefStore = getPlugin().getPreferenceStore();
		return JavaVMUtility.execute(Glassfish3FinalConstant.SHUTDOWN_CLASS, getShutdownClasspathArgs(), getShutdownVMArgs(), 
				getShutdownProgramArgs(), getStartupDirectory(), 
				JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefStore)), 
				false, theServerId, launchName, new JSPSourceLocator(), true);
	}

	  /**
	   * Returns once the stop launch has started and the check has been started. Termination, if
	   * needed, happens later on a background thread.
	   */
	  public void stop(String theServerId, String launchName) throws CoreException {
	        final Launch launch = stopSun(theServerId, launchName);
	        JavaVMUtility.showInDebugger(launch);
	        // The check runs on its own thread so that stop returns without waiting out the delay.
	        new Thread(new Runnable() {
                public void run() {
                    try {
                        // give the shutdown command time before forcing termination
                        try {
                            // An interrupt is swallowed, so the termination check runs early
                            // instead of being skipped.
                            Thread.sleep(7000);
                        } catch (InterruptedException e) {
                        }
                        // A launch that has already ended on its own is left alone; otherwise it
                        // is killed.
                        if (!launch.isTerminated())
                            launch.terminate();
                    } catch (DebugException e) {
                        // A failure to terminate is logged through this plugin rather than
                        // rethrown, since no caller is waiting on the thread.
                        Glassfish3FinalLauncherPlugin.getInstance().log(e);
                    }
                }
            }).start();
	    }	
}
