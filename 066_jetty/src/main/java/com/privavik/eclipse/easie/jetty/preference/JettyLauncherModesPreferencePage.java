package com.privavik.eclipse.easie.jetty.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

/**
 * Base for the Jetty launch-mode pages.
 */
public abstract class JettyLauncherModesPreferencePage extends LauncherModesPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract JettyLauncherPlugin getPlugin();
}
