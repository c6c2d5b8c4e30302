package com.privavik.eclipse.easie.jetty.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

/**
 * Base for the Jetty classpath pages.
 */
public abstract class JettyLauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract JettyLauncherPlugin getPlugin();
}
