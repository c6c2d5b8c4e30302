package com.privavik.eclipse.easie.jonas.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

/**
 * Base for the JOnAS launch-mode pages: run or debug mode of the JOnAS launcher plug-in that
 * {@link #getPlugin()} names.
 */
public abstract class JonasLauncherModesPreferencePage extends LauncherModesPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract JonasLauncherPlugin getPlugin();
}
