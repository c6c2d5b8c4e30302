/*
 * Points the shared WebLogic JVM preference page at WebLogic 9: it supplies the WebLogic 9 server
 * object and plugin, and takes its preference store from that same plugin.
 */
package com.privavik.eclipse.easie.weblogic9.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;
import com.privavik.eclipse.easie.weblogic.preference.WeblogicLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.weblogic9.Weblogic9;
import com.privavik.eclipse.easie.weblogic9.Weblogic9LauncherPlugin;

public class Weblogic9LauncherJVMPreferencePage extends WeblogicLauncherJVMPreferencePage {

    protected IAppServer getServer() {
        return Weblogic9.getDefault();
    }

    protected void initPreferenceStore() {
        // Going through getPlugin() keeps the store tied to whatever plugin this page reports, so
        // the two cannot drift apart.
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected WeblogicLauncherPlugin getPlugin() {
        return Weblogic9LauncherPlugin.getInstance();
    }
}
