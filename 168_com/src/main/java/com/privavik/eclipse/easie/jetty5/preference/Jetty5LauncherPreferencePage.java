/*
 * Main Jetty 5 launcher preference page; it points the shared page at the Jetty 5 plugin's
 * preference store and at the server registered under the default Jetty5 id.
 */
package com.privavik.eclipse.easie.jetty5.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherPreferencePage;
import com.privavik.eclipse.easie.jetty5.Jetty5;
import com.privavik.eclipse.easie.jetty5.Jetty5LauncherPlugin;

public class Jetty5LauncherPreferencePage extends JettyLauncherPreferencePage {

  protected void initPreferenceStore() {
    // setup the preference store to use the bundle
    // that owns the preference page
    setPreferenceStore(getPlugin().getPreferenceStore());
  }

  protected JettyLauncherPlugin getPlugin() {
    return Jetty5LauncherPlugin.getInstance();
  }

  /**
   * Jetty5.getDefault() registers the server on first use, so getServer finds it even before
   * plugin startup has run.
   */
  protected IAppServer getServer() {
    return EASIECore.getDefault().getServer(
        Jetty5.getDefault().getId());
  }
}
