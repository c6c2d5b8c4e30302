/*
 * Binds the inherited Sun launcher modes preference page to the Glassfish launcher plugin, its
 * preference store, and the Glassfish server registered with the core.
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;
import com.privavik.eclipse.easie.sunglassfish.GlassfishLauncherPlugin;

public class GlassfishLauncherModesPreferencePage extends
        SunLauncherModesPreferencePage {

    protected void initPreferenceStore() {
        // The store comes through getPlugin, so store and plugin stay matched when the override
        // changes.
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected SunLauncherPlugin getPlugin() {
        return GlassfishLauncherPlugin.getInstance();
    }

    protected IAppServer getServer() {
        // Looks the server up in the core registry by the id of the default Glassfish descriptor.
        return EASIECore.getDefault().getServer(Glassfish.getDefault().getId());
    }
}
