package com.privavik.eclipse.easie.oracle9;

import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The Oracle AS 9 launcher plug-in: its texts and settings, and the Oracle 10 server it
 * registers at start-up.
 */
public class Oracle9LauncherPlugin extends OracleLauncherPlugin {

    private static Oracle9LauncherPlugin plugin;

    public Oracle9LauncherPlugin() {
        super();
        // Set first: Oracle9's static fields read their texts through getInstance().
        plugin = this;
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.oracle9.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(OracleLauncherPlugin.getInstance().getPluginPreferences(),
                    getPluginPreferences());
        } catch (MissingResourceException e) {
            log("Can't find resource bundle 'com.privavik.eclipse.easie.oracle9.configuration'. Exception: " + e); //$NON-NLS-1$
        }
    }

    public static OracleLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Oracle9.getDefault(); // registers the server
    }
}
