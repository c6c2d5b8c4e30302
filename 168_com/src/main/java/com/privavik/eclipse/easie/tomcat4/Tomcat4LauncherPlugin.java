/*
 * Plugin entry for the Tomcat 4 adapter. The constructor publishes the instance for static access
 * and loads the Tomcat 4 resource bundle. Startup then creates and registers the default Tomcat 4
 * server.
 */
package com.privavik.eclipse.easie.tomcat4;

import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The main plugin class for the EASIE Tomcat Adapter functionality
 * 
 */
public class Tomcat4LauncherPlugin extends TomcatLauncherPlugin {
    private static Tomcat4LauncherPlugin plugin;

    public Tomcat4LauncherPlugin() {
        super();
        plugin = this;
        // If the bundle is missing, the exception also skips the preference migration, and the
        // plugin runs without local messages.
        try {        	
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.tomcat4.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
        } catch (MissingResourceException x) {
            // ignore -- no localized messages    	
        }
    }

    public static TomcatLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Tomcat4.getDefault();
    }
}
