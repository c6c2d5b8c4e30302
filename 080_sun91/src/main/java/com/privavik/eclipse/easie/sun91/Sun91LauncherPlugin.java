package com.privavik.eclipse.easie.sun91;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The Sun Application Server 9.1 launcher plug-in: its texts and settings, and the Sun 9.1 server it
 * registers at start-up.
 */
public class Sun91LauncherPlugin extends SunLauncherPlugin {

    private static Sun91LauncherPlugin plugin;

    public Sun91LauncherPlugin() {
        super();
        // Set first: Sun91 and its manager take the plug-in from getInstance().
        plugin = this;
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.sun91.messages")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(SunLauncherPlugin.getInstance().getPluginPreferences(),
                    getPluginPreferences());
        } catch (MissingResourceException e) {
            log("Can't find resource bundle 'com.privavik.eclipse.easie.sun91.messages'. Exception: " + e); //$NON-NLS-1$
        }
    }

    public static SunLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Sun91.getDefault(); // registers the server
    }
}
