/*
 * Turns the JBoss argument templates into concrete launches. Each getter expands one JBossConstant
 * array against the plugin preference store at call time. Start, stop and
 * createLaunchConfiguration pass these arrays, the working directory and the JDK chosen by
 * "JDK_INSTALLATION_NAME" to JavaVMUtility. Start and stop then pass the resulting Launch to
 * JavaVMUtility.showInDebugger. Because preferences are read on each call, values the plugin
 * writes during isConfigured, such as JDK_HOME and LIBRARY_PATH, must already be set.
 */
package com.privavik.eclipse.easie.jboss;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;

public class JBossManager {
  private JBossLauncherPlugin plugin;

  public JBossManager(JBossLauncherPlugin thePlugin) {
    plugin = thePlugin;
  }

  /**
   * Launches the server, then shows the launch in the debugger; a CoreException from either step
   * propagates.
   */
  public void start(String theServerId, boolean isDebugModel) throws CoreException {
    JavaVMUtility.showInDebugger(startJBoss(theServerId, isDebugModel));
  }

  public void stop(String theServerId) throws CoreException {
    JavaVMUtility.showInDebugger(stopJBoss(theServerId));
  }

  /**
   * Passes the caller's debug flag and a new JSPSourceLocator; the last argument is false here and
   * true in stopJBoss.
   */
  protected Launch startJBoss(String theServerId, boolean isDebugModel) throws CoreException {
    return JavaVMUtility.execute(
        JBossConstant.STARTUP_CLASS,
        getStartupClasspathArgs(),
        getStartupVMArgs(),
        getStartupProgramArgs(),
        JBossConstant.STARTUP_DIRECTORY_ARG.getParameterString(plugin.getPreferenceStore()),
        JavaVMUtility.getVMInstall(plugin.getPreferenceStore().getString("JDK_INSTALLATION_NAME")),
        isDebugModel,
        theServerId,
        new JSPSourceLocator(),
        false);
  }

  /**
   * Shutdown passes no VM arguments, never runs in debug mode, and uses the same working directory
   * as startup.
   */
  protected Launch stopJBoss(String theServerId) throws CoreException {
    return JavaVMUtility.execute(
        JBossConstant.SHUTDOWN_CLASS,
        getShutdownClasspathArgs(),
        null,
        getShutdownProgramArgs(),
        JBossConstant.STARTUP_DIRECTORY_ARG.getParameterString(plugin.getPreferenceStore()),
        JavaVMUtility.getVMInstall(plugin.getPreferenceStore().getString("JDK_INSTALLATION_NAME")),
        false,
        theServerId,
        new JSPSourceLocator(),
        true);
  }

  /**
   * Each getter builds a new array on every call, so preference changes take effect on the next
   * launch.
   */
  protected String[] getStartupVMArgs() {
    return ParameterizedArgument.convertToStringArray(JBossConstant.STARTUP_VM_ARGS, plugin.getPreferenceStore());
  }

  protected String[] getStartupClasspathArgs() {
    return ParameterizedArgument.convertToStringArray(JBossConstant.STARTUP_CLASSPATH, plugin.getPreferenceStore());
  }

  protected String[] getStartupProgramArgs() {
    return ParameterizedArgument.convertToStringArray(
        JBossConstant.STARTUP_PROGRAM_ARGS,
        plugin.getPreferenceStore());
  }

  protected String[] getShutdownProgramArgs() {
    return ParameterizedArgument.convertToStringArray(
        JBossConstant.SHUTDOWN_PROGRAM_ARGS,
        plugin.getPreferenceStore());
  }

  protected String[] getShutdownClasspathArgs() {
    return ParameterizedArgument.convertToStringArray(
        JBossConstant.SHUTDOWN_CLASSPATH,
        plugin.getPreferenceStore());
  }

  protected JBossLauncherPlugin getPlugin() {
    return plugin;
  }

  /**
   * Takes the same inputs as startJBoss plus the server name, but returns an unlaunched working
   * copy instead of starting a process.
   */
  public ILaunchConfigurationWorkingCopy createLaunchConfiguration(String theServerId,String theServerName,boolean isDebugModel) throws CoreException 
  {
    return JavaVMUtility.createLaunchConfiguration(
                                                                     JBossConstant.STARTUP_CLASS,
                                                                     getStartupClasspathArgs(),
                                                                     getStartupVMArgs(),
                                                                     getStartupProgramArgs(),
                                                                     JBossConstant.STARTUP_DIRECTORY_ARG.getParameterString(plugin.getPreferenceStore()),
                                                                     JavaVMUtility.getVMInstall(plugin.getPreferenceStore().getString("JDK_INSTALLATION_NAME")),
                                                                     isDebugModel,
                                                                     theServerId,
                                                                     theServerName,
                                                                     new JSPSourceLocator());
  }

}
