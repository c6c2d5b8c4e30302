package com.privavik.eclipse.easie.orion1;

import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The Orion 1 launcher plug-in: its texts and settings, and the Orion 1 server it
 * registers at start-up.
 */
public class Orion1LauncherPlugin extends OracleLauncherPlugin {

    private static Orion1LauncherPlugin plugin;

    public Orion1LauncherPlugin() {
        super();
        // Set first: Orion1's static fields read their texts through getInstance().
        plugin = this;
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.orion1.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(OracleLauncherPlugin.getInstance().getPluginPreferences(),
                    getPluginPreferences());
        } catch (MissingResourceException e) {
            log("Can't find resource bundle 'com.privavik.eclipse.easie.orion1.configuration'. Exception: " + e); //$NON-NLS-1$
        }
    }

    public static OracleLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Orion1.getDefault(); // registers the server
    }
}
