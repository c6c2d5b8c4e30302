package com.privavik.eclipse.easie.resin.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;

/**
 * Base for the Resin launch-mode pages.
 */
public abstract class ResinLauncherModesPreferencePage extends LauncherModesPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract ResinLauncherPlugin getPlugin();
}
