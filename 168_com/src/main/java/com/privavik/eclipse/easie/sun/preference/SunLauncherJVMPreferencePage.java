package com.privavik.eclipse.easie.sun.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

/**
 * Base for the Sun servers' JVM pages.
 */
public abstract class SunLauncherJVMPreferencePage extends LauncherJVMPreferencePage {

    /** The launcher plug-in whose settings the page edits: by default the server's. */
    protected SunLauncherPlugin getPlugin() {
        return (SunLauncherPlugin) getServer().getLauncherPlugin();
    }

    /** The page edits the launcher plug-in's store, where the Sun servers keep their settings. */
    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }
}
