/*
 * Binds the inherited classpath preference page to the Weblogic9 plugin, so the page reads and
 * writes that plugin's preference store through getPlugin.
 */
package com.privavik.eclipse.easie.weblogic9.preference;

import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;
import com.privavik.eclipse.easie.weblogic.preference.WeblogicLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.weblogic9.Weblogic9LauncherPlugin;

public class Weblogic9LauncherClasspathPreferencePage extends
    WeblogicLauncherClasspathPreferencePage {

  protected void initPreferenceStore() {
    setPreferenceStore(getPlugin().getPreferenceStore());
  }

  protected WeblogicLauncherPlugin getPlugin() {
    return Weblogic9LauncherPlugin.getInstance();
  }

}
