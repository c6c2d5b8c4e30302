/*
 * Binds the inherited Sun launcher preference page to the Glassfish launcher plugin, its
 * preference store, and the Glassfish server held by the core registry.
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;
import com.privavik.eclipse.easie.sunglassfish.GlassfishLauncherPlugin;

public class GlassfishLauncherPreferencePage extends SunLauncherPreferencePage {

    protected void initPreferenceStore() {
        // The store comes through getPlugin, which keeps store and plugin in step.
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected SunLauncherPlugin getPlugin() {
        return GlassfishLauncherPlugin.getInstance();
    }

    protected IAppServer getServer() {
        // Resolves the server through the core singleton by the default Glassfish descriptor's id.
        return EASIECore.getDefault().getServer(Glassfish.getDefault().getId());
    }
}
