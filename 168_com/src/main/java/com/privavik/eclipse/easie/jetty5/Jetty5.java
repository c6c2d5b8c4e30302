/*
 * Describes the default Jetty 5 server that the launcher plugin manages. The type name, id and
 * display name are read from the plugin's resource strings once, when the class is first
 * initialized, so the plugin constructor must have run and set its bundle by then. getDefault
 * builds one shared instance lazily and registers it with EASIECore.
 */
package com.privavik.eclipse.easie.jetty5;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jetty.Jetty;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

public class Jetty5 extends Jetty {

  /**
   * These statics are filled during class initialization, which the first call to getDefault
   * triggers, not in the constructor.
   */
  private static String TYPE_NAME = Jetty5LauncherPlugin.getInstance()
      .getResourceString("Jetty5_server_typename");
  private static String DEFAULT_INST_ID = Jetty5LauncherPlugin.getInstance()
      .getResourceString("Jetty5_server_defaultinstanceid");
  private static String DEFAULT_INST_NAME = Jetty5LauncherPlugin.getInstance()
      .getResourceString("Jetty5_server_defaultinstancename");

  private static Jetty5 defaultInstance = null;

  /**
   * On the first call this creates the instance and registers it, so later lookups by getId()
   * succeed; later calls return that same object.
   */
  public static Jetty5 getDefault() {
    if (defaultInstance == null) {
      defaultInstance = new Jetty5(Jetty5LauncherPlugin.getInstance());
      // register the instance as managed
      EASIECore.getDefault().registerServer(defaultInstance);
    }
    return defaultInstance;
  }

  public Jetty5(JettyLauncherPlugin thePlugin) {
    super(thePlugin);
  }

  public String getTypeName() {
    return TYPE_NAME;
  }

  public String getId() {
    // Every Jetty5 object reports this same id.
    return DEFAULT_INST_ID;
  }

  public String getName() {
    return DEFAULT_INST_NAME;
  }

  public String getPreferenceRoot() {
    return "com.privavik.eclipse.easie.jetty5.preferencepage";
  }

}
