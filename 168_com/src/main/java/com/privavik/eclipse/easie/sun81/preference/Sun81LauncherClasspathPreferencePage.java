/*
 * Binds the shared classpath preference page to the Sun81 launcher plugin. getPlugin returns that
 * plugin's singleton, and initPreferenceStore installs the singleton's store by calling getPlugin.
 */
package com.privavik.eclipse.easie.sun81.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin;

public class Sun81LauncherClasspathPreferencePage 
	extends SunLauncherClasspathPreferencePage {
    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected SunLauncherPlugin getPlugin() {
        return Sun81LauncherPlugin.getInstance();
    }
}
