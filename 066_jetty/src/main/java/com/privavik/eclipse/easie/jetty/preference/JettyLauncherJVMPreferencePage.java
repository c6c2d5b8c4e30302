package com.privavik.eclipse.easie.jetty.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

/**
 * Base for the Jetty JDK pages.
 */
public abstract class JettyLauncherJVMPreferencePage extends LauncherJVMPreferencePage {

    /** The launcher plug-in whose settings the page edits. */
    protected abstract JettyLauncherPlugin getPlugin();
}
