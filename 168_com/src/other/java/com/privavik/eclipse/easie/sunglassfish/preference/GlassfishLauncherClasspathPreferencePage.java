/*
 * Points the inherited Sun launcher classpath preference page at the Glassfish launcher plugin and
 * at that plugin's preference store.
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.GlassfishLauncherPlugin;

public class GlassfishLauncherClasspathPreferencePage extends
        SunLauncherClasspathPreferencePage {
    
    protected void initPreferenceStore() {
        // The store comes through getPlugin, so it follows whichever plugin the override below
        // returns.
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected SunLauncherPlugin getPlugin() {
        return GlassfishLauncherPlugin.getInstance();
    }

}
