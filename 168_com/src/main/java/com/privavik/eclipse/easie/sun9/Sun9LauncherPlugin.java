/*
 * Holds the Sun 9 launcher plugin as a singleton: the constructor records itself, loads its
 * configuration resource bundle and migrates preferences, and startup also calls Sun91.getDefault.
 */
package com.privavik.eclipse.easie.sun9;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun91.Sun91;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Sun9LauncherPlugin extends SunLauncherPlugin {

    /**
     * Assigned only in the constructor, so getInstance returns null before the plugin is
     * constructed.
     */
    private static Sun9LauncherPlugin plugin;

    public Sun9LauncherPlugin() {
        super();
        plugin = this;
        try {
            setLocalResourceBundle(PropertyResourceBundle
                    .getBundle("com.privavik.eclipse.easie.sun9.configuration"));
            // Runs only if the bundle is found; a MissingResourceException from getBundle skips
            // the migration and is swallowed.
            migratePreferencesToSubclassStoreIfNeeded(plugin
                    .getPluginPreferences(), getPluginPreferences());
        } catch (MissingResourceException ex) {
        }
    }
    
    public static SunLauncherPlugin getInstance(){
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Sun91.getDefault();
    }

}
