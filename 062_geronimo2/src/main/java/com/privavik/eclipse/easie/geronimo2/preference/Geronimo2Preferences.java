package com.privavik.eclipse.easie.geronimo2.preference;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;
import com.privavik.eclipse.easie.geronimo2.Geronimo2Constant;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Geronimo 2 launch settings: the server is installed at GERONIMO_HOME.
 */
public class Geronimo2Preferences extends ServerPreferences {

    public Geronimo2Preferences(IAppServer server, IPreferenceStore preferenceStore) {
        super(server, preferenceStore, false);
    }

    public String getServerInstallationDirectory() {
        return Util.flipPathSeparatorsForward(getString(Geronimo2Constant.GERONIMO_HOME_KEY));
    }
}
