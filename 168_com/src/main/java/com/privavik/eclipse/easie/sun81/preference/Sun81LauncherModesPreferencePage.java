/*
 * Adapts the shared launcher-modes preference page to Sun81. getPlugin supplies the Sun81 launcher
 * plugin, and initPreferenceStore installs that plugin's store. getServer asks the core for the
 * server registered under the Sun81 id.
 */
package com.privavik.eclipse.easie.sun81.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sun81.Sun81;
import com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin;

public class Sun81LauncherModesPreferencePage 
    extends SunLauncherModesPreferencePage {

    /**
     * Constructor for Sun81LauncherModesPreferencePage.
     */
    public Sun81LauncherModesPreferencePage() {
        super();
    }


    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }
    
    protected SunLauncherPlugin getPlugin() {
        return Sun81LauncherPlugin.getInstance();
    }
    
    protected IAppServer getServer() {
        // Looks the server up again on each call, keyed by the id of the Sun81 default instance;
        // the result is not cached here.
        return EASIECore.getDefault().getServer(Sun81.getDefault().getId());
    }
}
