package com.privavik.eclipse.easie.sun.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

/**
 * Base for the Sun servers' launch-mode pages.
 */
public abstract class SunLauncherModesPreferencePage extends LauncherModesPreferencePage {

    /** The launcher plug-in whose settings the page edits: by default the server's. */
    protected SunLauncherPlugin getPlugin() {
        return (SunLauncherPlugin) getServer().getLauncherPlugin();
    }

    /** The page edits the launcher plug-in's store, where the Sun servers keep their settings. */
    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }
}
