/*
 * Builds and runs JOnAS launches from the argument templates in JonasConstant and the plugin's
 * preference store. Start and stop each run the bootstrap class through JavaVMUtility.execute and
 * pass the resulting Launch to showInDebugger. createLaunchConfiguration uses the same startup
 * inputs but returns a working copy instead of running it. The argument arrays are rebuilt from
 * the preferences on every call, so they pick up changes made since the last launch.
 */
package com.privavik.eclipse.easie.jonas;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utilities for controlling the JonAS server
 * 
 */
public class JonasManager {

  private JonasLauncherPlugin plugin;

  public JonasManager(JonasLauncherPlugin thePlugin) {
    this.plugin = thePlugin;
  }

  public void start(String theServerId, boolean isDebugModel) throws CoreException {
    // The launch is built first and then handed to showInDebugger.
    JavaVMUtility.showInDebugger(startJonas(theServerId, isDebugModel));
  }

  public void stop(String theServerId) throws CoreException {
    JavaVMUtility.showInDebugger(stopJonas(theServerId));
  }

  private Launch startJonas(String theServerId, boolean isDebugModel)
      throws CoreException {
    IPreferenceStore prefStore = plugin.getPreferenceStore();
    // The VM install is looked up by the JDK_INSTALLATION_NAME preference, and a new
    // JSPSourceLocator is made for each launch so JSP sources can be found while debugging.
    return (JavaVMUtility.execute(JonasConstant.STARTUP_CLASS,
        getStartupClasspathArgs(),
        getStartupVMArgs(),
        getStartupProgramArgs(),
        JonasConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
        JavaVMUtility.getVMInstall(prefStore.getString("JDK_INSTALLATION_NAME")),
        isDebugModel,
        theServerId,
        new JSPSourceLocator(),
        false));
  }

  private Launch stopJonas(String theServerId) throws CoreException {
    IPreferenceStore prefStore = plugin.getPreferenceStore();
    // Stop is never launched in debug mode, and it passes true as the last argument where start
    // passes false. It uses the startup directory argument, which is the same object as the
    // shutdown one.
    return (JavaVMUtility.execute(JonasConstant.SHUTDOWN_CLASS,
        getShutdownClasspathArgs(),
        getShutdownVMArgs(),
        getShutdownProgramArgs(),
        JonasConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
        JavaVMUtility.getVMInstall(prefStore.getString("JDK_INSTALLATION_NAME")),
        false,
        theServerId,
        new JSPSourceLocator(),
        true));
  }

  private String[] getStartupVMArgs() {
    return ParameterizedArgument.convertToStringArray(JonasConstant.STARTUP_VM_ARGS,
        plugin.getPreferenceStore());
  }

  private String[] getShutdownVMArgs() {
    return ParameterizedArgument.convertToStringArray(JonasConstant.SHUTDOWN_VM_ARGS,
        plugin.getPreferenceStore());
  }

  private String[] getStartupClasspathArgs() {
    return ParameterizedArgument.convertToStringArray(JonasConstant.STARTUP_CLASSPATH,
        plugin.getPreferenceStore());
  }

  private String[] getShutdownClasspathArgs() {
    return ParameterizedArgument.convertToStringArray(JonasConstant.SHUTDOWN_CLASSPATH,
        plugin.getPreferenceStore());
  }

  private String[] getStartupProgramArgs() {
    return ParameterizedArgument.convertToStringArray(JonasConstant.STARTUP_PROGRAM_ARGS,
        plugin.getPreferenceStore());
  }

  private String[] getShutdownProgramArgs() {
    return ParameterizedArgument.convertToStringArray(JonasConstant.SHUTDOWN_PROGRAM_ARGS,
        plugin.getPreferenceStore());
  }

  public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
      String theServerId,
      String theServerName,
      boolean isDebugModel) throws CoreException {
    IPreferenceStore prefStore = plugin.getPreferenceStore();
    // This takes the same classpath, VM arguments, program arguments, directory and JDK as
    // startJonas. It also passes the server name and returns an unsaved working copy.
    return (JavaVMUtility.createLaunchConfiguration(JonasConstant.STARTUP_CLASS,
        getStartupClasspathArgs(),
        getStartupVMArgs(),
        getStartupProgramArgs(),
        JonasConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefStore),
        JavaVMUtility.getVMInstall(prefStore.getString("JDK_INSTALLATION_NAME")),
        isDebugModel,
        theServerId,
        theServerName,
        new JSPSourceLocator()));
  }
}
