/*
 * Points the shared JVM preference page at the Sun81 launcher plugin, which getPlugin returns and
 * whose store the page uses.
 */
package com.privavik.eclipse.easie.sun81.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin;

public class Sun81LauncherJVMPreferencePage 
    extends SunLauncherJVMPreferencePage {
    public Sun81LauncherJVMPreferencePage() {
    }

    public SunLauncherPlugin getPlugin() {
        return Sun81LauncherPlugin.getInstance();
    }

    protected void initPreferenceStore() {
        // Reads the singleton directly rather than through getPlugin, so a subclass that overrides
        // getPlugin would leave this store unchanged.
        setPreferenceStore(Sun81LauncherPlugin.getInstance().getPreferenceStore());
    }
}
