package com.privavik.eclipse.easie.sun81;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * Implements the Sun 8.1 server launcher plugin.
 */
public class Sun81LauncherPlugin extends SunLauncherPlugin {

    private static Sun81LauncherPlugin plugin;

    /**
     * Locates the resource bundle of this plugin and migrates its
     * preferences if needed.
     */
    public Sun81LauncherPlugin() {
        super();
        // Set before the bundle lookup so that getInstance() already returns this plugin.
        plugin = this;

        // A missing configuration bundle is ignored. The preference migration in the same block is
        // then skipped as well.
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.sun81.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(
                    plugin.getPluginPreferences(), getPluginPreferences());
        } catch (MissingResourceException ignored) {
        }
    }

    /**
     * Returns the singleton of this plugin.
     */
    public static SunLauncherPlugin getInstance() {
        return plugin;
    }

    @Override
    public void startup() throws CoreException {
        super.startup();
        // Runs after super.startup() so the plugin is ready when Sun81 loads and its static fields
        // read resource strings from it.
        Sun81.getDefault(); // force activation of default instance
    }
}
