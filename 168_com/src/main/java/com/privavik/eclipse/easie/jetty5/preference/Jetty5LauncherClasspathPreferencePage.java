package com.privavik.eclipse.easie.jetty5.preference;

import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jetty5.Jetty5LauncherPlugin;

public class Jetty5LauncherClasspathPreferencePage extends
    JettyLauncherClasspathPreferencePage {

  /**
   * Points the page at the Jetty5 plugin's store, so values are kept apart from the base Jetty
   * plugin.
   */
  protected void initPreferenceStore() {
    // setup the preference store to use the bundle
    // that owns the preference page
    setPreferenceStore(getPlugin().getPreferenceStore());
  }

  /**
   * The store setup above depends on this override.
   */
  protected JettyLauncherPlugin getPlugin() {
    return Jetty5LauncherPlugin.getInstance();
  }

}
