/*
 * Turns the Resin preferences into a JVM launch. The VM arguments, program arguments and working
 * directory are resolved from the ResinConstant templates against the plugin's preference store,
 * and subclasses provide the main class and classpath. start runs the launch through JavaVMUtility
 * and shows it in the debugger. stop finds the launch by server id and terminates it, and
 * createLaunchConfiguration assembles the same pieces without running them.
 */
package com.privavik.eclipse.easie.resin;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class that creates the Launcher for the Resin server.
 */
public abstract class ResinManager {
  
  private ResinLauncherPlugin plugin;

  // *************************************************************************
  // construction methods

  /**
   * Constructor for ResinManager.
   */
  public ResinManager(ResinLauncherPlugin thePlugin) {
    super();
    plugin = thePlugin;
  }


  /**
   * Starts the Resin server and shows the launch in the debugger.
   * 
   * @param theServerId 
   * @param isDebugModel
   * @param launchName 
   * @throws CoreException 
   */
  public void start(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
    // The launch returned by startResin goes to the debugger in both run and debug mode.
    JavaVMUtility.showInDebugger(startResin(theServerId, isDebugModel, launchName));
  }

  /**
   * Gets a plugin.
   *
   * @return ResinLauncherPlugin
   */
  protected ResinLauncherPlugin getPlugin() {
    return plugin;
  }

  /**
   * Stop a Launch.
   * 
   * @param theServerId
   * @throws CoreException 
   */
  public void stop(String theServerId) throws CoreException {
    // Termination looks the launch up by the same server id that start used.
    JavaVMUtility.terminate(JavaVMUtility.getLaunchByServerId(theServerId),
        EASIEConstant.SHUTDOWN_SERVER_MESSAGE);
  }


  /**
   * Start a launch configuration
   * 
   * @param theServerId
   * @param isDebugModel
   * @param launchName
   * @throws CoreException 
   */
  protected Launch startResin(String theServerId, boolean isDebugModel, String launchName) throws CoreException {
    
    // Arguments are read from the store at call time, so values written by the plugin's
    // configuration check, such as LIBRARY_PATH, take effect.
    IPreferenceStore prefStore = getPlugin().getPreferenceStore();
    
    // The JDK is chosen by the installation name stored in the preferences, and each launch gets a
    // new JSPSourceLocator.
    Launch rc = JavaVMUtility.execute(getStartupClassname(), getStartupClasspathArgs(), getStartupVMArgs(),
                    getStartupProgramArgs(), getStartupDirectory(), JavaVMUtility.getVMInstall(
                        ServerPreferencesUtils.getJDKInstallationName(prefStore)), isDebugModel, theServerId,
                        launchName, new JSPSourceLocator(), false);
    return rc;
  }

  protected abstract String getStartupClassname();

  /**
   * sub classes should return the key name for jdk installation used for
   * server launching
   * 
   * @return jdknamekey
   */
  protected String getJDKInstallationNameKey() {
    return "JDK_INSTALLATION_NAME";
  }

  protected String getStartupDirectory() {
    // Resolves the RESIN_HOME preference through the directory template.
    return ResinConstant.STARTUP_DIRECTORY_ARG.getParameterString(getPlugin()
        .getPreferenceStore());
  }

  protected String[] getStartupVMArgs() {
    return ParameterizedArgument.convertToStringArray( ResinConstant.STARTUP_VM_ARGS, getPlugin()
        .getPreferenceStore() );
  }

  protected abstract String[] getStartupClasspathArgs();
  
  protected String[] getStartupProgramArgs() {
    return ParameterizedArgument.convertToStringArray(
        ResinConstant.STARTUP_PROGRAM_ARGS, getPlugin()
            .getPreferenceStore());
  }




  public ILaunchConfigurationWorkingCopy createLaunchConfiguration( boolean isDebugModel, String theServerId, String theServerName, String bundleName, String serverClassName, String imageURL, String deploymentBaseDir ) throws CoreException {
    IPreferenceStore prefStore = getPlugin().getPreferenceStore();
    
    // Takes the same inputs as startResin, but here the source locator comes before the server id
    // and name, and the bundle, class name, image URL and deployment directory are added.
    return JavaVMUtility.createLaunchConfiguration(getStartupClassname(), getStartupClasspathArgs(), getStartupVMArgs(),
                    getStartupProgramArgs(), getStartupDirectory(), JavaVMUtility.getVMInstall(
                        ServerPreferencesUtils.getJDKInstallationName(prefStore)), isDebugModel, new JSPSourceLocator(), theServerId,
                        theServerName, bundleName, serverClassName, imageURL, deploymentBaseDir );
  }

}
