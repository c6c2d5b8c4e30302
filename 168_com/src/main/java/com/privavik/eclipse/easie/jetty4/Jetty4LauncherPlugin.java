/*
 * Eclipse plugin class for the Jetty 4 launcher. The constructor stores the instance in a static
 * field, where the server and preference pages reach it through getInstance. Startup then creates
 * and registers the default server.
 */
package com.privavik.eclipse.easie.jetty4;

import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Jetty4LauncherPlugin extends JettyLauncherPlugin {

    private static Jetty4LauncherPlugin plugin;
    
    public Jetty4LauncherPlugin() {
        super();
        plugin = this;
    
        // If the configuration bundle is missing, the exception skips the preference migration and
        // is ignored.
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.jetty4.configuration")); //$NON-NLS-1$
            migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
        } catch (MissingResourceException e) {
        }
    }
    
    public static JettyLauncherPlugin getInstance() {
        return plugin;
    }

    public void startup() throws CoreException {
        super.startup();
        Jetty4.getDefault();
    } 
    
}
