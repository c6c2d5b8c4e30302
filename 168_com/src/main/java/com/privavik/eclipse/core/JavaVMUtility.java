package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Provide generic launch support for all products.
 * 
 */
public class JavaVMUtility {

	/**
	 * Attribute keys written into launch configurations by execute and createLaunchConfiguration.
	 * getLaunchByServerId reads SERVER_TYPE_ID_ATTR back to find a running server launch, so
	 * renaming a key breaks matching.
	 */
	public static final String SERVER_TYPE_ID_ATTR = "SERVER_TYPE_ID";

	public static final String SERVER_TYPE_NAME_ATTR = "SERVER_TYPE_NAME";

	/** The launcher bundle, server class, icon and deployment directory of a saved server launch. */
	public static final String SERVER_BUNDLE_NAME_ATTR = "SERVER_BUNDLE_NAME";

	public static final String SERVER_CLASS_NAME_ATTR = "SERVER_CLASS_NAME";

	public static final String SERVER_IMAGE_URL_ATTR = "SERVER_IMAGE_URL";

	public static final String SERVER_DEPLOYMENT_DIR_ATTR = "SERVER_DEPLOYMENT_DIR";

	/**
	 * Stored as the string "true" or "false" rather than a boolean attribute. execute writes
	 * "true" and createLaunchConfiguration writes "false".
	 */
	public static final String LAUNCH_IS_TEMPORARY = "LAUNCH_IS_TEMPORARY";

	public static final String LAUNCH_IS_SHUTDOWN = "LAUNCH_IS_SHUTDOWN";

	/**
	 * Return the access to the default VM installation.
	 * 
	 * @return The default VM installation.
	 */
	public static IVMInstall getVMInstall() {
		return JavaRuntime.getDefaultVMInstall();
	}

	/**
	 * Return the access to the VM installation matching the given root directory. A
	 * value of <code>null</code> is returned if no match can be found.
	 * 
	 * @param theRootDirectory
	 *                The location of the VM installation.
	 * @return The matching VM installation or <code>null</code> if not found.
	 */
	public static IVMInstall getVMInstall(File theRootDirectory) {
		// Returns the first install whose location equals the given directory, scanning install
		// types in registry order. File.equals compares path names without canonicalizing. The
		// directory must be non-null.
		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		for (int i = 0, max = types.length; i < max; i++) {
			IVMInstall[] installs = types[i].getVMInstalls();
			for (int j = 0, jmax = installs.length; j < jmax; j++) {
				if (theRootDirectory.equals(installs[j].getInstallLocation())) {
					return installs[j];
				}
			}
		}
		return null;
	}

	/**
	 * Return the access to the VM installation matching the given name. A value of
	 * <code>null</code> is returned if no match can be found.
	 * 
	 * @param theName
	 *                The name of the VM installation.
	 * @return The matching VM installation or <code>null</code> if not found.
	 */
	public static IVMInstall getVMInstall(String theName) {
		// The name match is exact and case-sensitive, and the first match across all install types
		// wins. The name must be non-null.
		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		for (int i = 0, max = types.length; i < max; i++) {
			IVMInstall[] installs = types[i].getVMInstalls();
			for (int j = 0, jmax = installs.length; j < jmax; j++) {
				if (theName.equals(installs[j].getName())) {
					return installs[j];
				}
			}
		}
		// A miss is logged here as a warning before returning null, so callers need not log it
		// again.
		ResourcesPlugin.getPlugin().getLog().log(
				new Status(IStatus.WARNING, ResourcesPlugin.getPlugin().getBundle().getSymbolicName(),
						IStatus.WARNING,
						new StringBuffer("EASIE CORE: VMInstall named '").append(theName).append(
								"' could not be found.").toString(), null));
		return null;
	}

	/**
	 * A convenience method for returning the location of the default VM
	 * installation.
	 * 
	 * @return The installation location of the default VM or <code>null</code> if
	 *         there is none.
	 */
	public static File getVMInstallLocation() {
		// The default install is looked up twice. Both calls go to JavaRuntime, so each reflects
		// the current default.
		return getVMInstall() != null ? getVMInstall().getInstallLocation() : null;
	}

	/**
	 * A convenience method for returning the location of the VM installation
	 * matching the given name.
	 * 
	 * @param theVMName
	 *                The name of the VM installation in question.
	 * @return The installation location of the matching VM or <code>null</code> if
	 *         there is none.
	 */
	public static File getVMInstallLocation(String theVMName) {
		IVMInstall vmInstall = getVMInstall(theVMName);
		return vmInstall != null ? vmInstall.getInstallLocation() : null;
	}

	/**
	 * Execute a statement.
	 * 
	 * @param theClassToLaunch
	 *                The class to execute.
	 * @param theClasspath
	 *                The classpath to pass to the VM.
	 * @param theVMArgs
	 *                The VM arguments.
	 * @param theProgramArgs
	 *                The program arguments.
	 * @param theWorkingDirectory
	 *                The working directory for the meta.
	 * @param theVMInstallation
	 *                The VM Installation to use to start the VM.
	 * @param theIsDebugFlag
	 *                A flag indicating whether the VM should be a debug VM or not.
	 *                The values are <code>true</code> for a debug VM. A value of
	 *                <code>false</code> indicates that a normal, run-mode VM is
	 *                desired.
	 * @param theServerType
	 *                The server type id, also used as the name of the launch
	 *                configuration.
	 * @param theSourceLocator
	 *                The source locator.
	 * @return the resulting launch
	 * @throws CoreException
	 */
	public static Launch execute(String theClassToLaunch, String[] theClasspath, String[] theVMArgs,
			String[] theProgramArgs, String theWorkingDirectory, IVMInstall theVMInstallation, boolean theIsDebugFlag,
			String theServerType, ISourceLocator theSourceLocator, boolean theIsShutdownFlag) throws CoreException {
		return execute(theClassToLaunch, theClasspath, theVMArgs, theProgramArgs, theWorkingDirectory,
				theVMInstallation, theIsDebugFlag, theServerType, theServerType, theSourceLocator, theIsShutdownFlag);
	}

	/**
	 * As above, with the launch named theLaunchName (the server's display name) rather than by
	 * the server type id.
	 */
	public static Launch execute(String theClassToLaunch, String[] theClasspath, String[] theVMArgs,
			String[] theProgramArgs, String theWorkingDirectory, IVMInstall theVMInstallation, boolean theIsDebugFlag,
			String theServerType, String theLaunchName, ISourceLocator theSourceLocator, boolean theIsShutdownFlag)
			throws CoreException {

		// A null installation falls back to the workspace default VM.
		IVMInstall vmInstall = theVMInstallation == null ? getVMInstall() : theVMInstallation;
		ILaunchConfigurationType[] launchTypes = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationTypes();
		ILaunchConfigurationWorkingCopy config = null;
		for (int i = 0; i < launchTypes.length; i++) {
			// The configuration is created from the remote Java application type with a null
			// container and is never saved. It only carries the server attributes for the Launch
			// built below.
			if (IJavaLaunchConfigurationConstants.ID_REMOTE_JAVA_APPLICATION.equals(launchTypes[i].getIdentifier())) {
				config = launchTypes[i].newInstance(null, theLaunchName);
				break;
			}
		}
		config.setAttribute(SERVER_TYPE_ID_ATTR, theServerType);
		// This marks the launch as temporary. createLaunchConfiguration marks its saved
		// configurations "false".
		config.setAttribute(LAUNCH_IS_TEMPORARY, "true");
		config.setAttribute(LAUNCH_IS_SHUTDOWN, String.valueOf(theIsShutdownFlag));
		Launch launch = null;
		// Returns null without launching when there is no VM at all or the VM has no runner for
		// the requested mode. Callers must handle a null launch.
		if (vmInstall != null) {
			IVMRunner vmRunner = vmInstall.getVMRunner(theIsDebugFlag ? ILaunchManager.DEBUG_MODE : ILaunchManager.RUN_MODE);
			if (vmRunner != null) {
				VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(theClassToLaunch, theClasspath);
				// Null argument arrays and a null working directory leave the
				// VMRunnerConfiguration defaults in place.
				if (theVMArgs != null) {
					vmConfig.setVMArguments(theVMArgs);
				}
				if (theProgramArgs != null) {
					vmConfig.setProgramArguments(theProgramArgs);
				}
				if (theWorkingDirectory != null) {
					vmConfig.setWorkingDirectory(theWorkingDirectory);
				}
				// The Launch gets the same mode string that was used to pick the runner. Debug and
				// run runners must not be mixed with the opposite launch mode.
				launch = new Launch(config, theIsDebugFlag ? ILaunchManager.DEBUG_MODE : ILaunchManager.RUN_MODE,
						theSourceLocator);
				// No progress monitor is passed, so the run cannot be cancelled from here.
				vmRunner.run(vmConfig, launch, null);
			}
		}
		return launch;
	}

	/**
	 * Create a launch configuration but do not actually do a launch.
	 * 
	 * @param theClassToLaunch
	 *                The class to execute.
	 * @param theClasspath
	 *                The classpath to pass to the VM.
	 * @param theVMArgs
	 *                The VM arguments.
	 * @param theProgramArgs
	 *                The program arguments.
	 * @param theWorkingDirectory
	 *                The working directory for the meta.
	 * @param theVMInstallation
	 *                The VM Installation to use to start the VM.
	 * @param theIsDebugFlag
	 *                A flag indicating whether the VM should be a debug VM or not.
	 *                The values are <code>true</code> for a debug VM. A value of
	 *                <code>false</code> indicates that a normal, run-mode VM is
	 *                desired.
	 * @param theServerId
	 *                The server type id stored in the configuration.
	 * @param theServerName
	 *                The server name, also used as the name of the configuration.
	 * @param theSourceLocator
	 *                The source locator.
	 * @return the saved launch configuration working copy
	 * @throws CoreException
	 */
	public static ILaunchConfigurationWorkingCopy createLaunchConfiguration(String theClassToLaunch,
			String[] theClasspath, String[] theVMArgs, String[] theProgramArgs, String theWorkingDirectory,
			IVMInstall theVMInstallation, boolean theIsDebugFlag, String theServerId, String theServerName,
			ISourceLocator theSourceLocator) throws CoreException {

		IVMInstall vmInstall = theVMInstallation == null ? getVMInstall() : theVMInstallation;
		ILaunchConfigurationType[] launchTypes = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationTypes();
		ILaunchConfigurationWorkingCopy workingCopy = null;
		for (int i = 0; i < launchTypes.length; i++) {
			if ("com.privavik.eclipse.wdt.jsp.debug.localServer".equals(launchTypes[i].getIdentifier())) {
				// The name of the configuration is the server name, not the server type id.
				workingCopy = launchTypes[i].newInstance(null, theServerName);
				break;
			}
		}
		workingCopy.setAttribute(SERVER_TYPE_ID_ATTR, theServerId);
		workingCopy.setAttribute(SERVER_TYPE_NAME_ATTR, theServerName);
		// The configuration is persisted by doSave below, so it is marked non-temporary.
		workingCopy.setAttribute(LAUNCH_IS_TEMPORARY, "false");
		if (theClassToLaunch != null) {
			workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, theClassToLaunch);
		}
		// The VM attributes are set before setupLaunchClasspath. The unresolved classpath it
		// computes from the working copy then reflects this VM rather than the default.
		if (vmInstall != null) {
			workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME, vmInstall.getName());
			workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE,
					vmInstall.getVMInstallType().getId());
		}
		setupLaunchClasspath(workingCopy, vmInstall, theClasspath);
		if (theWorkingDirectory != null) {
			workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, Util.flipPathSeparatorsForward(theWorkingDirectory));
		}
		if (theProgramArgs != null) {
			// Arguments are joined with quoting first, and only then passed through
			// flipPathSeparatorsForward. Example: {"-Dp=C:\a b"} is joined to -Dp="C:\a b" before
			// that call.
			workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, Util.flipPathSeparatorsForward(stringArrayToString(theProgramArgs)));
		}
		if (theVMArgs != null) {
			workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, Util.flipPathSeparatorsForward(stringArrayToString(theVMArgs)));
		}
		// Nothing is persisted until this call. Attributes set on the working copy before it are
		// lost if it throws.
		workingCopy.doSave();
		return workingCopy;
	}

	/**
	 * As above, and the saved configuration also records the launcher bundle, the server class,
	 * the server's icon and its deployment directory.
	 */
	public static ILaunchConfigurationWorkingCopy createLaunchConfiguration(String theClassToLaunch,
			String[] theClasspath, String[] theVMArgs, String[] theProgramArgs, String theWorkingDirectory,
			IVMInstall theVMInstallation, boolean theIsDebugFlag, ISourceLocator theSourceLocator, String theServerId,
			String theServerName, String theBundleName, String theServerClassName, String theImageURL,
			String theDeploymentBaseDir) throws CoreException {
		ILaunchConfigurationWorkingCopy workingCopy = createLaunchConfiguration(theClassToLaunch, theClasspath,
				theVMArgs, theProgramArgs, theWorkingDirectory, theVMInstallation, theIsDebugFlag, theServerId,
				theServerName, theSourceLocator);
		workingCopy.setAttribute(SERVER_BUNDLE_NAME_ATTR, theBundleName);
		workingCopy.setAttribute(SERVER_CLASS_NAME_ATTR, theServerClassName);
		workingCopy.setAttribute(SERVER_IMAGE_URL_ATTR, theImageURL);
		workingCopy.setAttribute(SERVER_DEPLOYMENT_DIR_ATTR, theDeploymentBaseDir);
		workingCopy.doSave();
		return workingCopy;
	}

	/**
	 * A convenience method for sending the launches info to the debugger for
	 * display. 
	 * 
	 * @param theLaunch
	 *                The launch strategy data.
	 */
	public static void showInDebugger(ILaunch theLaunch) throws CoreException {
		// Registers the launch with the launch manager so that debug views list it. Launches from
		// execute are not registered automatically.
		DebugPlugin.getDefault().getLaunchManager().addLaunch(theLaunch);
	}

	/**
	 * Same rule as vmIsFullJDK, without dialogs: the install root and its "jre" ("bin" on Mac)
	 * subdirectory exist.
	 */
	public static boolean isJDK(IVMInstall theVMInstall) {
		File rootDirectory = theVMInstall.getInstallLocation();
		File checkSubDir = new File(rootDirectory, Util.isMacPlatform() ? "bin" : "jre"); //$NON-NLS-1$ //$NON-NLS-2$
		return rootDirectory.exists() && checkSubDir.exists();
	}

	/**
	 * The VM as a JRE container path, the form stored as a preference value.
	 */
	public static IPath encode(IVMInstall theVMInstall) {
		return JavaRuntime.newJREContainerPath(theVMInstall);
	}

	/**
	 * A check to determine if a given VM is a full JDK.
	 * 
	 * @param theVMName
	 *                The name of the VM to check.
	 * @return <code>true</code> if the given VM is a full JDK. Otherwise a value
	 *         of <code>false</code> is returned.
	 */
	public static boolean vmIsFullJDK(String theVMName) {
		IVMInstall vmInstall = JavaVMUtility.getVMInstall(theVMName);
		if (vmInstall == null) {
			// Both failure paths open modal dialogs, so this must run on the UI thread.
			MessageDialog.openError(Util.getActiveShell(), Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title,
					Messages.JavaVMUtility_dialog_jdk_doesnt_exist_message);
			return false;
		}
		File rootDirectory = vmInstall.getInstallLocation();
		// A root with a "jre" subdirectory counts as a full JDK. On Mac the "bin" subdirectory is
		// checked instead. The root itself must also exist.
		File checkSubDir = new File(rootDirectory, "jre"); //$NON-NLS-1$
		
		if (Util.isMacPlatform()) {
			checkSubDir = new File(rootDirectory, "bin"); //$NON-NLS-1$
		}
		
		if (!rootDirectory.exists() || !checkSubDir.exists()) {
			MessageDialog.openError(Util.getActiveShell(), Messages.JavaVMUtility_dialog_jdk_not_jre_title,
					Messages.JavaVMUtility_dialog_jdk_not_jre_message);
			return false;
		}
		return true;
	}

	/**
	 * Find the launch by its ID or return a value of <code>null</code>.
	 * 
	 * @param theServerId
	 *                The id to search for.
	 * @return The launch that is associated with the ID or <code>null</code> if none
	 *         is found.
	 */
	public static ILaunch getLaunchByServerId(String theServerId) {
		ILaunchManager launcher = DebugPlugin.getDefault().getLaunchManager();
		ILaunch[] launches = launcher.getLaunches();
		try {
			if (launches != null) {
				for (int i = 0; i < launches.length; i++) {
					ILaunch curLaunch = launches[i];
					// Terminated launches are skipped, so only a live launch can be returned.
					if (!curLaunch.isTerminated()) {
						ILaunchConfiguration curConfig = curLaunch.getLaunchConfiguration();
						if (curConfig == null) {
							continue;
						}
						// Configurations without the attribute fall back to the localized default
						// value. They match only if the requested id equals that value.
						String serverAttr = curConfig.getAttribute(JavaVMUtility.SERVER_TYPE_ID_ATTR,
								Messages.JavaVMUtility_launchconfig_default_server_type_id_attr);
						boolean isShutdownLaunch = Boolean
								.parseBoolean(curConfig.getAttribute(JavaVMUtility.LAUNCH_IS_SHUTDOWN, "true"));
						if (theServerId.equals(serverAttr) && !isShutdownLaunch) {
							return curLaunch;
						}
					}
				}
			}
		} catch (CoreException e) {
			CommonCore.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Terminate the given launch, if any, and append a message to its console.
	 * 
	 * @param theLaunch
	 *                The launch to terminate; ignored if <code>null</code>.
	 * @param theConsoleMessage
	 *                The message to append to the launch's console.
	 * @throws DebugException
	 */
	public static void terminate(ILaunch theLaunch, String theConsoleMessage) throws DebugException {
		if (theLaunch != null) {
			// The launch is terminated before the message is appended. The message therefore
			// follows any output produced during shutdown.
			theLaunch.terminate();
			Util.appendToConsole(theLaunch, theConsoleMessage);
		}
	}

	/**
	 * set up the classpath for a launch config.
	 */
	private static void setupLaunchClasspath(ILaunchConfigurationWorkingCopy wc, IVMInstall vmInstall,
			String[] theClasspath) {
		// The given entries come first and so take precedence over the computed defaults. Computed
		// entries are appended only if not already present.
		List cp = JavaVMUtility.convertClasspathToRuntime(theClasspath);
		try {
			IRuntimeClasspathEntry[] existingCps = JavaRuntime.computeUnresolvedRuntimeClasspath(wc);
			for (int i = 0; i < existingCps.length; i++) {
				if (!cp.contains(existingCps[i])) {
					cp.add(existingCps[i]);
				}
			}
		} catch (CoreException e) {
			CommonCore.getDefault().log(e);
		}
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, JavaVMUtility.convertCPEntryToMemento(cp));
		// Turning off the default classpath makes the launcher use the stored list instead of
		// recomputing it.
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
	}

	/**
	 * convert the classpath to runtime format
	 */
	private static List convertClasspathToRuntime(String[] theClasspath) {
		// An empty ArrayList is returned, not an immutable list, because setupLaunchClasspath adds
		// to it.
		List cpList = new ArrayList();
		if (theClasspath == null || theClasspath.length == 0) {
			return cpList;
		}
		for (int i = 0; i < theClasspath.length; i++) {
			String curPath = theClasspath[i];
			File curFile = new File(curPath);
			// Paths that do not exist on disk are dropped silently. Every kept path becomes an
			// archive entry, even if it is a directory.
			if (curFile.exists()) {
				cpList.add(JavaRuntime.newArchiveRuntimeClasspathEntry(new Path(curPath)));
			}
		}
		return cpList;
	}

	/**
	 * convert the classpath to memento format
	 */
	private static List convertCPEntryToMemento(List cpEntryList) {
		List list = new ArrayList(cpEntryList.size());
		IRuntimeClasspathEntry entry;
		for (Iterator iterator = cpEntryList.iterator(); iterator.hasNext();) {
			entry = (IRuntimeClasspathEntry) iterator.next();
			try {
				list.add(entry.getMemento());
			} catch (CoreException e) {
				CommonCore.getDefault().log(e);
			}
		}
		return list;
	}

	/**
	 * Join the arguments with single spaces, quoting values that contain spaces.
	 */
	public static String stringArrayToString(String[] theArray) {
		// Example: {"-Dx=a b", "-v"} gives -Dx="a b" -v. An empty array gives "".
		StringBuffer buf = new StringBuffer();
		for (int i = 0, max = theArray.length; i < max; i++) {

			buf.append(quoteValue(theArray[i]));

			if (i < max - 1) {
				buf.append(" "); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}

	/**
	 * Quote an argument containing a space; for name=value arguments only the
	 * value part is quoted.
	 */
	private static String quoteValue(String theArgument) {
		if (theArgument == null || theArgument.length() == 0) {
			return theArgument;
		}
		// Only the first '=' splits the argument. Existing quotes in the value are not escaped.
		int equalsIndex = theArgument.indexOf("=");
		int spaceIndex = theArgument.indexOf(" ");
		// Arguments without a space are returned unchanged. Example: -Dk=a b becomes -Dk="a b",
		// and a b becomes "a b".
		if (spaceIndex >= 0) {
			if (equalsIndex >= 0) {
				StringBuffer newValue = new StringBuffer(theArgument.substring(0, equalsIndex + 1));
				newValue.append("\"");
				newValue.append(theArgument.substring(equalsIndex + 1, theArgument.length()));
				newValue.append("\"");
				return newValue.toString();
			}
			return new StringBuffer("\"").append(theArgument).append("\"").toString();
		}
		return theArgument;
	}

	/**
	 * This class serves solely as as a container for static behavior. As such,
	 * direct instantiation is not allowed.
	 */
	protected JavaVMUtility() {

	}

	/** Whether the IDE itself runs on Java 9 or later (class loading changed with the module system). */
	public static boolean isRunningOnJava9OrAbove() {
		String version = System.getProperty("java.specification.version", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return !version.startsWith("1."); //$NON-NLS-1$
	}

	/**
	 * The data model ("32" or "64") of a Java VM, as the VM reports it (its sun.arch.data.model
	 * property; the IDE's own VM when vmInstall is null), or null when it cannot be told.
	 *
	 * @param monitor may be null
	 */
	public static String getJVMArch(IVMInstall vmInstall, org.eclipse.core.runtime.IProgressMonitor monitor) {
		if (vmInstall == null || vmInstall.getInstallLocation() == null) {
			return System.getProperty("sun.arch.data.model"); //$NON-NLS-1$
		}
		File javaFile = new File(new File(vmInstall.getInstallLocation(), "bin"), //$NON-NLS-1$
				File.separatorChar == '\\' ? "java.exe" : "java"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Process process = new ProcessBuilder(javaFile.getPath(), "-XshowSettings:properties", "-version") //$NON-NLS-1$ //$NON-NLS-2$
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());
			process.waitFor();
			java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("sun\\.arch\\.data\\.model = (\\d+)").matcher(output); //$NON-NLS-1$
			return matcher.find() ? matcher.group(1) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
