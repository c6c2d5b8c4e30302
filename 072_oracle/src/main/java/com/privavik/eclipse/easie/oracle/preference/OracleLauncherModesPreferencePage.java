package com.privavik.eclipse.easie.oracle.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;

/**
 * Base for the Oracle AS / Orion launch-mode pages.
 */
public abstract class OracleLauncherModesPreferencePage extends LauncherModesPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract OracleLauncherPlugin getPlugin();
}
