/*
 * Plugin entry point that publishes itself as a static singleton in its constructor and loads its
 * resource bundle. On startup it creates and registers the Websphere4 server.
 */
package com.privavik.eclipse.easie.websphere4;

import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Websphere4LauncherPlugin extends WebsphereLauncherPlugin {

    private static Websphere4LauncherPlugin plugin;

   /**
    * The constructor.
    */
    public Websphere4LauncherPlugin() {
        super();
        // Set before anything else, so that Websphere4's static initialisers, which call
        // getInstance, find this object.
        plugin = this;
        try {
            setResourceBundle(PropertyResourceBundle
                    .getBundle(Websphere4Constant.PROPERTY_FILENAME_ROOT));
        } catch(MissingResourceException x) {
            log("Can't find resource bundle '" + Websphere4Constant.PROPERTY_FILENAME_ROOT + "'. Exception: " + x);  //$NON-NLS-1$//$NON-NLS-2$
        }
        getPreferenceStore();
    }

    /**
     * Returns the shared instance.
     */
    public static Websphere4LauncherPlugin getInstance() {
        return plugin;
    }

    @Override
    public void startup() throws CoreException {
        super.startup();
        
        //register the application server as soon as the plugin is up
        Websphere4.getDefault(); //registration happens automatically
    }
}
