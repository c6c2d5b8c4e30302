package com.privavik.eclipse.easie.weblogic9;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;
import com.privavik.eclipse.easie.weblogic.WeblogicManager;
import com.privavik.eclipse.easie.weblogic.WeblogicServer;

import java.io.File;

public class Weblogic9 extends WeblogicServer {
  /**
   * These are read when the class is first loaded, so the plugin instance must already exist by
   * then; startup() only reaches this class after the constructor has set it.
   */
  private static String TYPE_NAME = Weblogic9LauncherPlugin.getInstance().getResourceString(
      "Weblogic9_server_typename");

  public static String DEFAULT_INST_ID = Weblogic9LauncherPlugin.getInstance().getResourceString(
      "Weblogic9_server_defaultinstanceid");

  public static String DEFAULT_INST_NAME = Weblogic9LauncherPlugin.getInstance()
      .getResourceString("Weblogic9_server_defaultinstancename");

  private static Weblogic9 defaultInstance;

  /**
   * The instance is created and registered with EASIECore only on the first call; every later call
   * returns that same instance.
   */
  public static WeblogicServer getDefault() {
    if (defaultInstance == null) {
      defaultInstance = new Weblogic9(Weblogic9LauncherPlugin.getInstance());
      EASIECore.getDefault().registerServer(defaultInstance);
    }
    return defaultInstance;
  }

  /*
   * create the application server instance with the given plugin
   * 
   * @param thePlugin the plugin to which this instance is tied
   */
  private Weblogic9(WeblogicLauncherPlugin thePlugin) {
    super(thePlugin);
  }

  /*
   * get the server type name.
   * 
   * @return String
   */
  public String getTypeName() {
    return TYPE_NAME;
  }

  /*
   * get the instance id
   * 
   * @return String
   */
  public String getId() {
    return DEFAULT_INST_ID;
  }

  public String getName() {
    return DEFAULT_INST_NAME;
  }

  /**
   * @return WeblogicManager
   */
  protected WeblogicManager getManager() {
    // Each call builds a new manager.
    return new Weblogic9Manager(getPlugin());
  }

  /**
   * Exploded deployments use the same location as packaged ones.
   * 
   * @return String
   */
  public String getExplodedDeploymentLocation(int theJ2EEProjectType) {
    return this.getPackagedDeploymentLocation(theJ2EEProjectType);
  }

  public String getPreferenceRoot() {
    return "com.privavik.eclipse.easie.weblogic9.preferencepage";
  }

  /**
   * The project type is ignored. For example, RUNTIME_ROOT_DIRECTORY "C:\bea\dom" on Windows gives
   * "C:\bea\dom\autodeploy".
   */
  public String getPackagedDeploymentLocation(int theServerProjectTypeFlag) {
    return getPreferences().getString("RUNTIME_ROOT_DIRECTORY") + File.separator + "autodeploy";
  }

}
