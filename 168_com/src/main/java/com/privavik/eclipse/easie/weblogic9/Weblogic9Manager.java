/*
 * Supplies Weblogic 9 launch arguments to the inherited WeblogicManager. Each argument getter
 * converts a Weblogic9Constant argument table against the plugin's preference store, and shutdown
 * runs the weblogic.WLST class. stop chooses between a scripted shutdown through the superclass
 * and terminating the launched VM directly.
 */
package com.privavik.eclipse.easie.weblogic9;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;
import com.privavik.eclipse.easie.weblogic.WeblogicManager;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

public class Weblogic9Manager extends WeblogicManager {

  public Weblogic9Manager(WeblogicLauncherPlugin thePlugin) {
    super(thePlugin);
  }

  protected String[] getClasspathArgs() {
    return ParameterizedArgument.convertToStringArray(Weblogic9Constant.CLASSPATH, getPlugin()
        .getPreferenceStore());
  }

  protected String[] getStartupVMArgs() {
    return ParameterizedArgument.convertToStringArray(Weblogic9Constant.STARTUP_VM_ARGS,
        getPlugin().getPreferenceStore());
  }

  protected String[] getShutdownClasspathArgs() {
    return ParameterizedArgument.convertToStringArray(Weblogic9Constant.SHUTDOWN_CLASSPATH,
        getPlugin().getPreferenceStore());
  }

  protected String[] getShutdownProgramArgs() {
    return ParameterizedArgument.convertToStringArray(Weblogic9Constant.SHUTDOWN_PROGRAM_ARGS,
        getPreferenceStore());
  }

  protected String getShutdownClassName() {
    return "weblogic.WLST";
  }

  /**
   * The script is looked for as shutdown.py directly under DOMAIN_DIRECTORY. When it is missing,
   * WLST is never run, and the launch found for theServerId is terminated with the standard
   * shutdown message.
   */
  public void stop(String theServerId) throws CoreException {
    File shutdownScript = new File(getPreferenceStore().getString("DOMAIN_DIRECTORY"),
        "shutdown.py");
    // without a readable shutdown script the launched VM is terminated directly
    if (!shutdownScript.exists() || !shutdownScript.canRead())
      JavaVMUtility.terminate(JavaVMUtility.getLaunchByServerId(theServerId),
          EASIEConstant.SHUTDOWN_SERVER_MESSAGE);
    else
      super.stop(theServerId);
  }
}
