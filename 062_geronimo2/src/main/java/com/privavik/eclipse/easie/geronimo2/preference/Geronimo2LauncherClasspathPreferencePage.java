package com.privavik.eclipse.easie.geronimo2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.geronimo2.Geronimo2;

/**
 * The classpath and library path entries that the Geronimo 2 server's launch puts around its own.
 */
public class Geronimo2LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

    protected IAppServer getServer() {
        return Geronimo2.getDefault();
    }
}
