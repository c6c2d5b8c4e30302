package com.privavik.eclipse.easie.geronimo2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.geronimo2.Geronimo2;

/**
 * The JDK the Geronimo 2 server runs on and its JVM arguments, which its launch arguments read.
 */
public class Geronimo2LauncherJVMPreferencePage extends LauncherJVMPreferencePage {

    protected IAppServer getServer() {
        return Geronimo2.getDefault();
    }
}
