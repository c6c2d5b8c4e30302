package com.privavik.eclipse.easie.geronimo2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.geronimo2.Geronimo2;

/**
 * Whether the Geronimo 2 server starts in run or debug mode.
 */
public class Geronimo2LauncherModesPreferencePage extends LauncherModesPreferencePage {

    protected IAppServer getServer() {
        return Geronimo2.getDefault();
    }
}
