package com.privavik.eclipse.easie.jonas.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

/**
 * Base for the JOnAS JVM pages: the JDK and JVM options of the JOnAS launcher plug-in that
 * {@link #getPlugin()} names.
 */
public abstract class JonasLauncherJVMPreferencePage extends LauncherJVMPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract JonasLauncherPlugin getPlugin();
}
