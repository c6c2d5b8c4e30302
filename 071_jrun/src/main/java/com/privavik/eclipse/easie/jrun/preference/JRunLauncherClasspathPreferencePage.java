package com.privavik.eclipse.easie.jrun.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;

/**
 * The abstract classpath-related launcher preference page of the JRun servers.
 */
public abstract class JRunLauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract JRunLauncherPlugin getPlugin();
}
