package com.privavik.eclipse.easie.jetty5.preference;

import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jetty5.Jetty5LauncherPlugin;

public class Jetty5LauncherJVMPreferencePage extends
    JettyLauncherJVMPreferencePage {

  /**
   * Returns the Jetty5 plugin so inherited page logic works on its preferences.
   */
  public JettyLauncherPlugin getPlugin() {
    return Jetty5LauncherPlugin.getInstance();
  }

  /**
   * Reads the singleton directly; this is the same plugin getPlugin() returns.
   */
  protected void initPreferenceStore() {
    // setup the preference store to use the bundle
    // that owns the preference page
    setPreferenceStore(Jetty5LauncherPlugin.getInstance().getPreferenceStore());
  }

}
