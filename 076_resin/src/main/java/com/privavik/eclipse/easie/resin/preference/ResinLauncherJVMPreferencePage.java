package com.privavik.eclipse.easie.resin.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;

/**
 * Base for the Resin JVM pages.
 */
public abstract class ResinLauncherJVMPreferencePage extends LauncherJVMPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract ResinLauncherPlugin getPlugin();
}
