/*
 * Points the shared WebLogic launch-modes preference page at WebLogic 9 by supplying the WebLogic
 * 9 server object and plugin, with the preference store read from that plugin.
 */
package com.privavik.eclipse.easie.weblogic9.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;
import com.privavik.eclipse.easie.weblogic.preference.WeblogicLauncherModesPreferencePage;
import com.privavik.eclipse.easie.weblogic9.Weblogic9;
import com.privavik.eclipse.easie.weblogic9.Weblogic9LauncherPlugin;

public class Weblogic9LauncherModesPreferencePage extends WeblogicLauncherModesPreferencePage {

    protected IAppServer getServer() {
        return Weblogic9.getDefault();
    }

    protected void initPreferenceStore() {
        // Reads the store through getPlugin() instead of the singleton directly, so changing the
        // plugin override also changes where settings are kept.
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected WeblogicLauncherPlugin getPlugin() {
        return Weblogic9LauncherPlugin.getInstance();
    }
}
