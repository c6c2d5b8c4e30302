package com.privavik.eclipse.easie.resin2;

import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The Resin 2 launcher plug-in: its texts and settings, and the Resin 2 server it
 * registers at start-up.
 */
public class Resin2LauncherPlugin extends ResinLauncherPlugin {

    private static Resin2LauncherPlugin plugin;

    public Resin2LauncherPlugin() {
        super();
        // Set first: Resin2's static fields read their texts through getInstance().
        plugin = this;
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.resin2.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(ResinLauncherPlugin.getInstance().getPluginPreferences(),
                    getPluginPreferences());
        } catch (MissingResourceException e) {
            log("Can't find resource bundle 'com.privavik.eclipse.easie.resin2.configuration'. Exception: " + e); //$NON-NLS-1$
        }
    }

    public static ResinLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Resin2.getDefault(); // registers the server
    }
}
