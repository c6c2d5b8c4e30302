/*
 * JVM preference page for the Jetty 4 launcher. It binds the shared base page to the Jetty 4
 * plugin, and takes that plugin's preference store straight from the static instance rather than
 * through getPlugin.
 */
package com.privavik.eclipse.easie.jetty4.preference;

import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jetty4.Jetty4LauncherPlugin;

public class Jetty4LauncherJVMPreferencePage extends JettyLauncherJVMPreferencePage {

    public JettyLauncherPlugin getPlugin() {
        return Jetty4LauncherPlugin.getInstance();
    }

    protected void initPreferenceStore() {
        setPreferenceStore(Jetty4LauncherPlugin.getInstance().getPreferenceStore());
    }
    

}
