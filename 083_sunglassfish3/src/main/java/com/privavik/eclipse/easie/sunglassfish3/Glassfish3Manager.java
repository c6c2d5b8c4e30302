/*
 * Builds and runs GlassFish 3 JVM launches. Each argument getter resolves one Glassfish3Constant
 * table against the plugin's preference store. createLaunchConfiguration and startSun combine the
 * startup tables with the JDK chosen in preferences. stopSun runs the admin main class with the
 * shutdown tables. stop starts that shutdown launch, shows it in the debugger and gives it seven
 * seconds before force-terminating it.
 */
package com.privavik.eclipse.easie.sunglassfish3;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.SunManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

public class Glassfish3Manager extends SunManager {

	/**
	 * Builds a saved launch configuration from the same startup class, arguments, directory and
	 * JDK that startSun executes directly, with a JSP source locator for debugging.
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
			boolean isDebugModel, String theServerId, String theServerName,
			String bundleName, String serverClassName,
			String imageURL, String deploymentbaseDir) throws CoreException {
		IPreferenceStore prefs = getPlugin().getPreferenceStore();
		String startupClass = Glassfish3Constant.STARTUP_CLASS;
		ILaunchConfigurationWorkingCopy config = JavaVMUtility
				.createLaunchConfiguration(startupClass,
						getStartupClasspathArgs(), getStartupVMArgs(),
						getStartupProgramArgs(), getStartupDirectory(),
						JavaVMUtility.getVMInstall(ServerPreferencesUtils
								.getJDKInstallationName(prefs)),
						isDebugModel, new JSPSourceLocator(), theServerId,
						theServerName, bundleName, serverClassName,
						imageURL, deploymentbaseDir);
		
		return config;
	}

	public Glassfish3Manager(SunLauncherPlugin thePlugin) {
		super(thePlugin);
	}

	/**
	 * Resolves SUN_HOME plus "/bin"; stopSun uses this too, because the shutdown directory is the
	 * same constant.
	 */
	protected String getStartupDirectory() {
		return Glassfish3Constant.STARTUP_DIRECTORY_ARG
				.getParameterString(getPlugin().getPreferenceStore());
	}

	protected String[] getStartupVMArgs() {
		return ParameterizedArgument.convertToStringArray(
				Glassfish3Constant.STARTUP_VM_ARGS, getPlugin()
						.getPreferenceStore());
	}

	protected String[] getShutdownVMArgs() {
		return ParameterizedArgument.convertToStringArray(
				Glassfish3Constant.SHUTDOWN_VM_ARGS, getPlugin()
						.getPreferenceStore());
	}

	protected String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
				Glassfish3Constant.STARTUP_CLASSPATH, getPlugin()
						.getPreferenceStore());
	}

	protected String[] getShutdownClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(
				Glassfish3Constant.SHUTDOWN_CLASSPATH, getPlugin()
						.getPreferenceStore());
	}

	protected String[] getStartupProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
				Glassfish3Constant.STARTUP_PROGRAM_ARGS, getPlugin()
						.getPreferenceStore());
	}

	protected String[] getShutdownProgramArgs() {
		return ParameterizedArgument.convertToStringArray(
				Glassfish3Constant.SHUTDOWN_PROGRAM_ARGS, getPlugin()
						.getPreferenceStore());
	}

	/**
	 * Arguments are recomputed from preferences on each call, so preference changes take effect at
	 * the next start.
	 */
	protected Launch startSun(String theServerId, boolean isDebugModel,
			String launchName) throws CoreException {
		IPreferenceStore prefs = getPlugin().getPreferenceStore();
		String startupClass = Glassfish3Constant.STARTUP_CLASS;
		return JavaVMUtility.execute(startupClass, getStartupClasspathArgs(),
				getStartupVMArgs(), getStartupProgramArgs(),
				getStartupDirectory(), JavaVMUtility
						.getVMInstall(ServerPreferencesUtils
								.getJDKInstallationName(prefs)), isDebugModel,
				theServerId, launchName, new JSPSourceLocator(), false);
	}

	/**
	 * Debug mode is always off for the shutdown JVM, whatever mode the server was started in.
	 */
	protected Launch stopSun(String theServerId, String launchName)
			throws CoreException {
		IPreferenceStore prefs = getPlugin().getPreferenceStore();
		String shutdownClass = Glassfish3Constant.SHUTDOWN_CLASS;
		return JavaVMUtility.execute(shutdownClass, getShutdownClasspathArgs(),
				getShutdownVMArgs(), getShutdownProgramArgs(),
				getStartupDirectory(), JavaVMUtility
						.getVMInstall(ServerPreferencesUtils
								.getJDKInstallationName(prefs)), false,
				theServerId, launchName, new JSPSourceLocator(), true);
	}

	public void stop(String theServerId, String launchName)
			throws CoreException {
		// The returned launch is the admin command process, not the server process, and it is the
		// one the watchdog below terminates.
		final Launch launch = stopSun(theServerId, launchName);
		JavaVMUtility.showInDebugger(launch);
		// A background thread keeps this call from blocking for the seven-second grace period.
		new Thread(new Runnable() {
			public void run() {
				try {
					try {
						// give the JVM enough time to shutdown, otherwise we
						// kill it
						Thread.sleep(7000);
					} catch (InterruptedException e) {
					}
					// An interrupted sleep skips the rest of the wait and goes straight to this
					// check; a failed terminate is logged.
					if (!launch.isTerminated()) {
						launch.terminate();
					}
				} catch (DebugException e) {
					Glassfish3LauncherPlugin.getInstance().log(e);
				}
			}
		}).start();
	}
}
