package com.privavik.eclipse.easie.oracle.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;

/**
 * Base for the Oracle AS / Orion JVM pages.
 */
public abstract class OracleLauncherJVMPreferencePage extends LauncherJVMPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract OracleLauncherPlugin getPlugin();
}
