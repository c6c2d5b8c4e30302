package com.privavik.eclipse.core;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.ui.console.CustomConsoleException;
import com.privavik.eclipse.core.ui.console.CustomConsoleLaunch;
import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.profiler.ProfilerLaunchRegistry;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * UI utility methods for launching Java VMs.
 */
public final class JavaVMUIUtility extends JavaVMUtility {

	/**
	 * Executes the given class on a VM in debug or run modes according to the
	 * boolean. If theVMInstallation is null, the default VM install is used.
	 * 
	 * @param theClassToLaunch
	 *            the name of the class to launch.
	 * @param theClasspath
	 *            the classpath.
	 * @param theVMArgs
	 *            the arguments to pass to the VM.
	 * @param theProgramArgs
	 *            the program arguments.
	 * @param theWorkingDirectory
	 *            working directory.
	 * @param theVMInstallation
	 *            the VM to execute with or null for the default.
	 * @param theIsDebugFlag
	 *            if we are starting in debug mode.
	 * @param theServerType
	 *            the server type.
	 * @param launchName
	 *            name of the launch target.
	 * @param theSourceLocator
	 *            the source locationfor the execution.
	 * @param theIsShutdownFlag
	 *            if this is being invoked from a shutdown action.
	 * @return the launch if successful, otherwise null.
	 * @throws CoreException
	 *             the launch could not be executed.
	 */
	public static Launch execute(final String theClassToLaunch, final String[] theClasspath, final String[] theVMArgs,
			final String[] theProgramArgs, final String theWorkingDirectory, final IVMInstall theVMInstallation,
			final boolean theIsDebugFlag, final String theServerType, final String launchName,
			final ISourceLocator theSourceLocator, final boolean theIsShutdownFlag) throws CoreException {
		// Passes no environment map and no console color factory, so environment variables are not
		// set and a plain Launch is created.
		Launch retVal = execute(theClassToLaunch, theClasspath, theVMArgs, theProgramArgs, theWorkingDirectory,
				theVMInstallation, theIsDebugFlag, theServerType, launchName, theSourceLocator, theIsShutdownFlag,
				null, null);
		return retVal;
	}

	/**
	 * Executes the given class on a VM in debug or run modes according to the
	 * boolean. If theVMInstallation is null, the default VM install is used.
	 * 
	 * @param theClassToLaunch
	 *            the name of the class to launch.
	 * @param theClasspath
	 *            the classpath.
	 * @param theVMArgs
	 *            the arguments to pass to the VM.
	 * @param theProgramArgs
	 *            the program arguments.
	 * @param theWorkingDirectory
	 *            working directory.
	 * @param theVMInstallation
	 *            the VM to execute with or null for the default.
	 * @param theIsDebugFlag
	 *            if we are starting in debug mode.
	 * @param theServerType
	 *            the server type.
	 * @param launchName
	 *            name of the launch target.
	 * @param theSourceLocator
	 *            the source locationfor the execution.
	 * @param theIsShutdownFlag
	 *            if this is being invoked from a shutdown action.
	 * @param envVarMap
	 *            custom environment variables to add to the JVM
	 * @param consoleColorProviderFactory
	 *            the console color provider factory to use or null.
	 * @return the launch if successful, otherwise null.
	 * @throws CoreException
	 *             the launch could not be executed.
	 */
	public static Launch execute(final String theClassToLaunch, final String[] theClasspath, String[] theVMArgs,
			final String[] theProgramArgs, final String theWorkingDirectory, final IVMInstall theVMInstallation,
			final boolean theIsDebugFlag, final String theServerType, final String launchName,
			final ISourceLocator theSourceLocator, final boolean theIsShutdownFlag, final Map<String, String> envVarMap,
			IConsoleColorProviderFactory consoleColorProviderFactory) throws CoreException {

		// When both the given VM and the default VM are null, nothing is started and null is
		// returned.
		final IVMInstall vmInstall = theVMInstallation == null ? getVMInstall() : theVMInstallation;

		// The configuration is created before the VM is checked, so it is built even when no
		// launch follows.
		final ILaunchConfigurationWorkingCopy config = LaunchConfigurationUIUtil.getRemoteLaunchConfiguration(
				theServerType, theIsShutdownFlag);

		if (envVarMap != null) {
			// if non-null, pass the environment to the launch
			config.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, envVarMap);
		}

		// if we are running with profiler, we need to add the profiler id as
		// system property
		boolean profileMode = false;
		// Profiling applies only to start launches that have a server type; shutdown launches
		// never profile. When a profiler id is registered, theVMArgs must be non-null. Example:
		// {"-Xmx512m"} becomes {"-Xmx512m", "-Dmeprofiler.settings=" + id}.
		if (theServerType != null && !theIsShutdownFlag) {
			final String settingsFile = ProfilerLaunchRegistry.getProfilerId(theServerType);
			if (settingsFile != null) {
				profileMode = true;
				ProfilerLaunchRegistry.disableProfiler(theServerType);
				// add system property pointing to the profiler settings
				final String[] vmArgsWithSettings = new String[theVMArgs.length + 1];
				System.arraycopy(theVMArgs, 0, vmArgsWithSettings, 0, theVMArgs.length);
				vmArgsWithSettings[theVMArgs.length] = "-Dmeprofiler.settings=" + settingsFile;
				theVMArgs = vmArgsWithSettings;
			}
		}

		// Stays null when there is no VM install or the VM has no runner for the mode; callers
		// then receive null.
		Launch launch = null;

		if (vmInstall != null) {
			// Get the VM runner for the requested mode
			final IVMRunner vmRunner = vmInstall.getVMRunner(theIsDebugFlag ? "debug" : "run"); //$NON-NLS-1$ //$NON-NLS-2$
			if (vmRunner != null) {
				final VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(theClassToLaunch, theClasspath);
				if (theVMArgs != null) {
					vmConfig.setVMArguments(theVMArgs);
				}

				if (theProgramArgs != null) {
					vmConfig.setProgramArguments(theProgramArgs);
				}

				if (theWorkingDirectory != null) {
					vmConfig.setWorkingDirectory(theWorkingDirectory);
				}

				// Initialize source lookup defaults from the launch configuration
				if (theSourceLocator instanceof ISourceLookupDirector) {
					final ISourceLookupDirector sourceLookup = (ISourceLookupDirector) theSourceLocator;
					// The defaults are read from the configuration before the launch is created
					// with this locator.
					sourceLookup.initializeDefaults(config);
				}

				// If the custom console launch fails, the error is logged and a plain Launch is
				// created below.
				if (consoleColorProviderFactory != null) {
					try {
						// Profile mode takes precedence over the debug flag when choosing the
						// launch mode.
						launch = new CustomConsoleLaunch(config, !profileMode ? theIsDebugFlag ? "debug" : "run"
								: "profile", theSourceLocator, consoleColorProviderFactory);
					} catch (CustomConsoleException ex) {
						CommonUI.getDefault().log(ex);
					}
				}

				if (launch == null) {
					launch = new Launch(config, !profileMode ? theIsDebugFlag ? "debug" : "run" : "profile",
							theSourceLocator);
				}

				if (envVarMap != null) {
					// if we are passing environment settings explicitly,
					// we must also pass it to the runner
					final String[] envp = DebugPlugin.getDefault().getLaunchManager().getEnvironment(config);
					vmConfig.setEnvironment(envp);
				}

				// Start the VM in the correct mode
				vmRunner.run(vmConfig, launch, null);
			}
		}

		return launch;
	}

	/**
	 * Returns whether or not the given VM is a full JDK and not a
	 * JRE. If it is not, an error message is displayed to the user and false is
	 * returned.
	 * 
	 * @param theVMName
	 *            the name of the VM or null for the default.
	 */
	public static boolean vmIsFullJDK(final String theVMName) {
		// A full JDK is recognized by a "jre" directory under the install location; on Mac only a
		// "bin" directory is required. Every failure opens a dialog, so this must run on the UI
		// thread.
		final IVMInstall vmInstall = getVMInstall(theVMName);
		if (vmInstall != null) {
			final File rootDirectory = vmInstall.getInstallLocation();
			File checkSubDir = new File(rootDirectory, "jre"); //$NON-NLS-1$
			// On Mac OS X, only check for the "bin" dir
			if (Util.isMacPlatform()) {
				checkSubDir = new File(rootDirectory, "bin");
			}
			// The root directory is checked too, because a missing root also makes the
			// subdirectory check fail.
			if (rootDirectory.exists() && checkSubDir.exists()) {
				// OK, specified installed VM appears to be a full JDK
				return true;
			}
			MessageDialog.openError(UIUtil.getActiveShell(), Messages.JavaVMUtility_dialog_jdk_not_jre_title,
					Messages.JavaVMUtility_dialog_jdk_not_jre_message);
		} else {
			MessageDialog.openError(UIUtil.getActiveShell(), Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title,
					Messages.JavaVMUtility_dialog_jdk_doesnt_exist_message);
		}

		// No full JDK installed
		return false;
	}

	/**
	 * Terminates the specified launch and appends a message to its console.
	 * 
	 * @param theLaunch
	 *            the launch to terminate or null for none.
	 * @param theConsoleMessage
	 *            the message to print to the server's console.
	 */
	public static void terminate(final ILaunch theLaunch, final String theConsoleMessage) throws DebugException {
		// A null launch is ignored. The message is appended only after terminate returns without
		// throwing.
		if (theLaunch != null) {
			theLaunch.terminate();
			UIUtil.appendToConsole(theLaunch, theConsoleMessage);
		}
	}

	/**
	 * Returns whether or not the given VM is a Java 5 VM and not a Java 1.4x.
	 * If it is not, an error message is displayed to the user and false is
	 * returned.
	 * 
	 * @param theVMName
	 *            the name of the VM or null for the default.
	 */
	public static boolean isJava5(final String theVMName) {
		final IVMInstall vmInstall = getVMInstall(theVMName);
		if (vmInstall != null) {
			// VMs that do not implement IVMInstall2 report no version and are accepted.
			if (vmInstall instanceof IVMInstall2) {
				final String version = ((IVMInstall2) vmInstall).getJavaVersion();
				// A VM that fails the 1.5.0 version test shows an error and is rejected.
				if (!PlatformUtil.testVMVersion(version, 1, 5, 0)) {
					MessageDialog.openError(UIUtil.getActiveShell(),
							Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title, Messages.JavaVMUtility_jre_not_java5);
					return false;
				}
			}
		} else {
			MessageDialog.openError(UIUtil.getActiveShell(), Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title,
					Messages.JavaVMUtility_dialog_jdk_doesnt_exist_message);
			return false;
		}
		return true;
	}

	/**
	 * Returns whether or not the given VM is a Java 6 VM and not a Java >= 1.5.
	 * If it is not, an error message is displayed to the user and false is
	 * returned.
	 * 
	 * @param theVMName
	 *            the name of the VM or null for the default.
	 */
	public static boolean isJava6(final String theVMName) {
		final IVMInstall vmInstall = getVMInstall(theVMName);
		if (vmInstall != null) {
			if (vmInstall instanceof IVMInstall2) {
				final String version = ((IVMInstall2) vmInstall).getJavaVersion();
				// Same rule as isJava5, with 1.6.0 as the required version.
				if (!PlatformUtil.testVMVersion(version, 1, 6, 0)) {
					MessageDialog.openError(UIUtil.getActiveShell(),
							Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title, Messages.JavaVMUtility_jre_not_java6);
					return false;
				}
			}
		} else {
			MessageDialog.openError(UIUtil.getActiveShell(), Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title,
					Messages.JavaVMUtility_dialog_jdk_doesnt_exist_message);
			return false;
		}
		return true;
	}

	/**
	 * Executes the given command line.
	 * 
	 * @param theClassToLaunch
	 *            the name of the class to launch.
	 * @param theClasspath
	 *            the classpath.
	 * @param theVMArgs
	 *            the arguments to pass to the VM.
	 * @param theProgramArgs
	 *            the program arguments.
	 * @param theWorkingDirectory
	 *            working directory.
	 * @param theVMInstallation
	 *            the VM to execute with or null for the default.
	 * @param theIsDebugFlag
	 *            if we are starting in debug mode.
	 * @param theServerType
	 *            the server type.
	 * @param launchName
	 *            name of the launch target.
	 * @param theSourceLocator
	 *            the source locationfor the execution.
	 * @param theIsShutdownFlag
	 *            if this is being invoked from a shutdown action.
	 * @param theHostName
	 *            the host name stored in the launch configuration.
	 * @param debugPort
	 *            the port to remote debug on.
	 * @param consoleColorProviderFactory
	 *            the console color provider factory to use or null.
	 * @return the launch.
	 * @throws CoreException
	 *             the launch could not be executed.
	 */
	public static Launch executeCommandline(final String theClassToLaunch, final String[] theClasspath,
			String[] theVMArgs, final String[] theProgramArgs, final String theWorkingDirectory,
			final IVMInstall theVMInstallation, final boolean theIsDebugFlag, final String theServerType,
			final String launchName, final ISourceLocator theSourceLocator, final boolean theIsShutdownFlag,
			final String theHostName, final int debugPort,
			final IConsoleColorProviderFactory consoleColorProviderFactory) throws CoreException {
		// if we are running with profiler, we need to add the profiler id as
		// system property
		boolean profileMode = false;
		// Profiler arguments are added before the configuration is created, in the same way as in
		// execute; theVMArgs must be non-null when a profiler id is registered.
		if (theServerType != null && !theIsShutdownFlag) {
			final String settingsFile = ProfilerLaunchRegistry.getProfilerId(theServerType);
			if (settingsFile != null) {
				profileMode = true;
				ProfilerLaunchRegistry.disableProfiler(theServerType);
				// add system property pointing to the profiler settings
				final String[] vmArgsWithSettings = new String[theVMArgs.length + 1];
				System.arraycopy(theVMArgs, 0, vmArgsWithSettings, 0, theVMArgs.length);
				vmArgsWithSettings[theVMArgs.length] = "-Dmeprofiler.settings=" + settingsFile;
				theVMArgs = vmArgsWithSettings;
			}
		}

		final ILaunchConfigurationWorkingCopy config = LaunchConfigurationUIUtil.getRemoteLaunchConfiguration(
				theServerType, theIsShutdownFlag);

		// store data needed to identify part of launch configuration as
		// command-line execution
		config.setAttribute("SERVER_IS_COMMAND_LINE_ATTR", true);
		// The debug port is stored as text, for example 8787 becomes "8787".
		config.setAttribute("SERVER_HOST_NAME_ATTR", theHostName);
		config.setAttribute("SERVER_DEBUG_PORT_ATTR", String.valueOf(debugPort));

		Launch launch = null;

		// If the custom console launch fails, the error is logged and a plain Launch is used
		// instead.
		if (consoleColorProviderFactory != null) {
			try {
				launch = new CustomConsoleLaunch(config, !profileMode ? theIsDebugFlag ? "debug" : "run" : "profile",
						theSourceLocator, consoleColorProviderFactory);
			} catch (CustomConsoleException ex) {
				CommonUI.getDefault().log(ex);
			}
		}

		if (launch == null) {
			launch = new Launch(config, !profileMode ? theIsDebugFlag ? "debug" : "run" : "profile", theSourceLocator);
		}

		// Run the command line launcher
		LaunchConfigurationUIUtil.runCommandLauncher(config, launch, launchName, theProgramArgs, new File(
				theWorkingDirectory));
		// Debugging starts only after the command launcher has run, using the same configuration
		// and launch.
		if (theIsDebugFlag) {
			LaunchConfigurationUIUtil.startDebugging(config, "debug", launch, new NullProgressMonitor());
		}

		return launch;
	}
}
