/*
 * Sun 9 classpath preference page that points the inherited page at Sun9LauncherPlugin's singleton
 * and its preference store.
 */
package com.privavik.eclipse.easie.sun9.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sun9.Sun9LauncherPlugin;

public class Sun9ClasspathPreferencePage extends
        SunLauncherClasspathPreferencePage {

    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());        
    }

    /**
     * Returns the static instance set in the plugin's constructor, so this is null until that
     * plugin exists.
     */
    protected SunLauncherPlugin getPlugin() {
        return Sun9LauncherPlugin.getInstance();
    }

}
