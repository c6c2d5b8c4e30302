package com.privavik.eclipse.easie.oracle10;

import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The Oracle AS 10 launcher plug-in: its texts and settings, and the Oracle 10 server it
 * registers at start-up.
 */
public class Oracle10LauncherPlugin extends OracleLauncherPlugin {

    private static Oracle10LauncherPlugin plugin;

    public Oracle10LauncherPlugin() {
        super();
        // Set first: Oracle10's static fields read their texts through getInstance().
        plugin = this;
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.oracle10.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(OracleLauncherPlugin.getInstance().getPluginPreferences(),
                    getPluginPreferences());
        } catch (MissingResourceException e) {
            log("Can't find resource bundle 'com.privavik.eclipse.easie.oracle10.configuration'. Exception: " + e); //$NON-NLS-1$
        }
    }

    public static OracleLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Oracle10.getDefault(); // registers the server
    }
}
