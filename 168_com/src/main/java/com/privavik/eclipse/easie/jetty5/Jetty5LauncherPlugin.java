/*
 * Plugin for the Jetty 5 launcher; the platform's constructor call sets the static instance and
 * loads the Jetty 5 configuration bundle. Startup then creates the default Jetty5 server.
 */
package com.privavik.eclipse.easie.jetty5;

import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Jetty5LauncherPlugin extends JettyLauncherPlugin {

  private static Jetty5LauncherPlugin plugin;

  public Jetty5LauncherPlugin() {
    super();
    // Set before the try block so that getInstance() works during preference migration and later
    // Jetty5 static initialization.
    plugin = this;
    try {
      setLocalResourceBundle(PropertyResourceBundle
          .getBundle("com.privavik.eclipse.easie.jetty5.configuration"));
      migratePreferencesToSubclassStoreIfNeeded(
          plugin.getPluginPreferences(), getPluginPreferences());
    } catch (MissingResourceException e) {
      // a missing resource bundle is ignored
    }
  }

  public static JettyLauncherPlugin getInstance() {
    return plugin;
  }

  public void startup() throws CoreException {
    // The default server reads this plugin's resources, so it is created only after the base
    // startup finishes.
    super.startup();

    // initialize the default server instance
    Jetty5.getDefault();
  }

}
