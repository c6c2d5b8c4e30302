/*
 * Builds the server's Java command lines from the Sun91Constant tables, resolving each entry
 * against the plugin's preference store. It then uses JavaVMUtility to create an Eclipse launch
 * configuration or to run the command directly. The JDK is looked up by the installation name kept
 * in the same preferences. Start and stop share main class, classpath, JVM options and working
 * directory, and differ in program arguments. Stop also starts a background thread that terminates
 * the stop launch if it is still running after seven seconds.
 */
package com.privavik.eclipse.easie.sun91;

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

public class Sun91Manager extends SunManager
{

  public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
      boolean isDebugModel, String theServerId, String theServerName,
      String bundleName, String serverClassName, String imageURL,
      String deploymentbaseDir) throws CoreException
  {
    IPreferenceStore prefStore = getPlugin().getPreferenceStore();
    
    // Every argument list and the JDK are resolved from the preferences at call time and handed,
    // with a JSPSourceLocator, to JavaVMUtility.
    return JavaVMUtility.createLaunchConfiguration(
        Sun91Constant.STARTUP_CLASS, getStartupClasspathArgs(),
        getStartupVMArgs(), getStartupProgramArgs(), getStartupDirectory(),
        JavaVMUtility.getVMInstall(ServerPreferencesUtils
            .getJDKInstallationName(prefStore)), isDebugModel, new JSPSourceLocator(),
        theServerId, theServerName, bundleName, serverClassName, imageURL,
        deploymentbaseDir);
  }

  public Sun91Manager(SunLauncherPlugin thePlugin)
  {
    super(thePlugin);
  }

  protected String getStartupDirectory()
  {
    // Resolves the /bin entry keyed by SUN_HOME against the preferences; stopSun reuses this same
    // directory.
    return Sun91Constant.STARTUP_DIRECTORY_ARG
        .getParameterString(getPlugin().getPreferenceStore());
  }

  protected String[] getStartupVMArgs()
  {
    return ParameterizedArgument.convertToStringArray(
        Sun91Constant.STARTUP_VM_ARGS, getPlugin().getPreferenceStore());
  }

  protected String[] getShutdownVMArgs()
  {
    return ParameterizedArgument.convertToStringArray(
        Sun91Constant.SHUTDOWN_VM_ARGS, getPlugin().getPreferenceStore());
  }

  protected String[] getStartupClasspathArgs()
  {
    return ParameterizedArgument.convertToStringArray(
        Sun91Constant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore());
  }

  protected String[] getShutdownClasspathArgs()
  {
    return ParameterizedArgument.convertToStringArray(
        Sun91Constant.SHUTDOWN_CLASSPATH, getPlugin().getPreferenceStore());
  }

  protected String[] getStartupProgramArgs()
  {
    return ParameterizedArgument.convertToStringArray(
        Sun91Constant.STARTUP_PROGRAM_ARGS, getPlugin().getPreferenceStore());
  }

  protected String[] getShutdownProgramArgs()
  {
    return ParameterizedArgument.convertToStringArray(
        Sun91Constant.SHUTDOWN_PROGRAM_ARGS, getPlugin().getPreferenceStore());
  }

  protected Launch startSun(final String theServerId, boolean isDebugModel, String launchName)
      throws CoreException
  {
    IPreferenceStore prefStore = getPlugin().getPreferenceStore();
    return JavaVMUtility.execute(Sun91Constant.STARTUP_CLASS,
        getStartupClasspathArgs(), getStartupVMArgs(), getStartupProgramArgs(),
        getStartupDirectory(), JavaVMUtility.getVMInstall(ServerPreferencesUtils
            .getJDKInstallationName(prefStore)), isDebugModel, theServerId, launchName,
        new JSPSourceLocator(), false);
  }

  protected Launch stopSun(final String theServerId,  String launchName) throws CoreException
  {
    IPreferenceStore prefStore = getPlugin().getPreferenceStore();
    // Same main class as startup and never in debug mode. The shutdown lists differ from startup
    // only in the program arguments: 'stop' plus the domain name.
    return JavaVMUtility.execute(Sun91Constant.STARTUP_CLASS,
        getShutdownClasspathArgs(), getShutdownVMArgs(),
        getShutdownProgramArgs(), getStartupDirectory(),
        JavaVMUtility.getVMInstall(ServerPreferencesUtils
            .getJDKInstallationName(prefStore)), false, theServerId, launchName,
        new JSPSourceLocator(), true);
  }

  @Override
  public void stop(String theServerId,  String launchName) throws CoreException
  {
    // The stop command is itself a launch; it is shown in the debugger, then a separate thread
    // allows it seven seconds before ending it.
    final Launch launch = stopSun(theServerId, launchName);
    JavaVMUtility.showInDebugger(launch);
    new Thread(new Runnable ()
    {
      public void run()
      {
        try
        {
          try
          {
            // Fixed 7000 ms grace period; an interrupt cuts the sleep short and goes straight to
            // the termination check.
            Thread.sleep(7000);
          }
          catch (InterruptedException e)
          {
          }
          // Only the stop command's own launch is terminated here. A DebugException is logged,
          // since this runs off the caller's thread and has no caller to throw to.
          if (!launch.isTerminated())
            launch.terminate();
        }
        catch (DebugException e)
        {
          Sun91LauncherPlugin.getInstance().log(e);
        }
      }
    }).start();
  }

}
