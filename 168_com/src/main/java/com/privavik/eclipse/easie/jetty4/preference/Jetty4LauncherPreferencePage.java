/*
 * Main preference page for the Jetty 4 launcher. It binds the shared base page to the Jetty 4
 * plugin, to that plugin's preference store, and to the Jetty 4 server found in the core registry.
 */
package com.privavik.eclipse.easie.jetty4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherPreferencePage;
import com.privavik.eclipse.easie.jetty4.Jetty4;
import com.privavik.eclipse.easie.jetty4.Jetty4LauncherPlugin;

public class Jetty4LauncherPreferencePage extends JettyLauncherPreferencePage {

    /**
     * Calling getDefault creates and registers the default instance if needed, so that instance is
     * registered before the lookup by its id.
     */
    protected IAppServer getServer() {
        return EASIECore.getDefault().getServer(Jetty4.getDefault().getId());
    }

    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }
    
    protected JettyLauncherPlugin getPlugin() {
        return Jetty4LauncherPlugin.getInstance();
    }
    
}
