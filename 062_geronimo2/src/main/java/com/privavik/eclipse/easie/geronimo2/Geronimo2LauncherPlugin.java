/*
 * Provides the workbench plugin whose first constructed instance becomes the shared singleton,
 * which Geronimo2 reads in its static initializers. The constructor loads the configuration
 * resource bundle and logs rather than fails if it is missing, then touches the preference store.
 * earlyStartup runs the base startup and only then creates the Geronimo2 singleton, which
 * registers the server.
 */
package com.privavik.eclipse.easie.geronimo2;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/**
 * Apache Geronimo launcher plugin
 */
public class Geronimo2LauncherPlugin extends EASIEPlugin implements IStartup {
    /** The singleton plugin instance.*/
    private static Geronimo2LauncherPlugin plugin;

    /**
     * Constructor.
     */
    public Geronimo2LauncherPlugin() {
        super();
        // Only the first instance is kept, so a later construction does not replace the singleton.
        if (plugin == null) {
            plugin = this;
        }
        
        try {
            setResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.geronimo2.configuration"));
        } catch (MissingResourceException ex) {
            // A missing bundle is logged and construction carries on without one.
            log(new StringBuilder("Can't find resource bundle '").append("com.privavik.eclipse.easie.geronimo2.configuration")
                    .append("'. Exception: ").append(ex).toString()); 
        
        }
        getPreferenceStore();
    }

    /**
     * Returns the plugin singleton.
     * @return the plugin singleton
     */
    public static Geronimo2LauncherPlugin getInstance() {
        return plugin;
    }
    
    /**
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup() {
        try {
            startup();
            // Runs after startup() succeeds; loading Geronimo2 here triggers its static fields,
            // which need the plugin already set.
            Geronimo2.getDefault(); //register as a server
        } catch (CoreException ex) {
            // If startup() throws, the error is only printed and the server is never registered.
            ex.printStackTrace();
        }
    }    
}
