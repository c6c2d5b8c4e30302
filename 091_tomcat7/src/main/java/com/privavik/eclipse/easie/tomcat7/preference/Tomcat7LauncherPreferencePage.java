/*
 * Main launcher preference page for Tomcat 7, pointing the base page at the Tomcat7 plugin
 * instance and server singleton.
 */
package com.privavik.eclipse.easie.tomcat7.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherPreferencePage;
import com.privavik.eclipse.easie.tomcat7.Tomcat7;
import com.privavik.eclipse.easie.tomcat7.Tomcat7LauncherPlugin;

public class Tomcat7LauncherPreferencePage extends
        TomcatLauncherPreferencePage {

    protected TomcatLauncherPlugin getPlugin() {
        // Null if the plugin constructor has not run yet.
        return Tomcat7LauncherPlugin.getInstance();
    }

    protected IAppServer getServer() {
        return Tomcat7.getDefault();
    }
}
