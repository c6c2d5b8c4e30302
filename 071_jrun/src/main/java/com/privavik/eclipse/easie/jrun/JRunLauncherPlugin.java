package com.privavik.eclipse.easie.jrun;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/**
 * The plugin for JRun.
 */
public class JRunLauncherPlugin extends EASIEPlugin implements IStartup {
    /*
     * <p>The Singleton plugin instance.</p>
     */
    private static JRunLauncherPlugin plugin;

    /**
     * The local resource bundle.
     */
    private ResourceBundle localResourceBundle;

    /**
     * Creates an instance.
     * 
     * <p>This must never be called except by the Eclipse plugin framework.</p>
     */
    public JRunLauncherPlugin() {
        super();

        // Only the first instance becomes the singleton. getInstance returns null until then.
        if (plugin == null)
            plugin = this;

        try {
            // The bundle name must match PROPERTY_FILENAME_ROOT.
            setResourceBundle(PropertyResourceBundle.getBundle(JRunConstant.PROPERTY_FILENAME_ROOT));
            // Shares the try with the bundle load, so a missing bundle also skips this migration.
            migratePreferencesToSubclassStoreIfNeeded(JRunLauncherPlugin.plugin.getPluginPreferences(), getPluginPreferences());
        }
        catch (MissingResourceException ex) {
            log("Can't find resource bundle '" + JRunConstant.PROPERTY_FILENAME_ROOT + "'. Exception: " + ex);
        }
    }

    /**
     * Gets the value of a resource key from the properties files. If the key is
     * not found, the key itself is returned as the value.
     * 
     * @param theKey The key to look for.
     * @return The string value, or the key if it is not found.
     */
    public String getResourceString(String theKey) {
        // The key doubles as the default, so a non-null key always yields a non-null string.
        return getResourceString(theKey, theKey);
    }

    /**
     * Gets the value of a resource key from the properties files or returns a
     * default value if the key isn't found.
     * 
     * @param theKey The key to look for.
     * @param theDefaultValue The default value to return if the key is not
     * found.
     * @return The string value, or the default value if it is not found.
     */
    public String getResourceString(String theKey, String theDefaultValue) {
        String result = null;

        try {
            // Lookup order is local bundle, then this plugin's bundle, then the default. A missing
            // key here falls through.
            result = (getLocalResourceBundle() != null) ? getLocalResourceBundle().getString(theKey) : null;
        }
        catch (MissingResourceException ex) {
        }

        if (result == null)
            result = getSuperResourceString(theKey, theDefaultValue);

        // getString never returns null, so this ternary only guards the default path.
        return (result != null) ? result : theDefaultValue;
    }

    /**
     * Gets a value from the resource bundle set on this plugin (not the local
     * resource bundle).
     * 
     * @param theKey The key of the desired value.
     * @param theDefaultValue The default value to return if the key is not
     * found.
     * @return The corresponding value or the default value if not found.
     */
    public String getSuperResourceString(String theKey, String theDefaultValue) {
        String result = theDefaultValue;
        try {
            // getString throws on a missing key, and result keeps the default preset above.
            result = (getResourceBundle() != null) ? getResourceBundle().getString(theKey) : theDefaultValue;
        }
        catch (MissingResourceException ex) {
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.easie.core.EASIEPlugin#getLocalResourceBundle()
     */
    protected ResourceBundle getLocalResourceBundle() {
        return localResourceBundle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.easie.core.EASIEPlugin#setLocalResourceBundle(java.util.ResourceBundle)
     */
    protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
        localResourceBundle = theResourceBundle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup() {
        try {
            // A CoreException is printed rather than rethrown, so workbench startup continues.
            startup();
        }
        catch (CoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the Singleton.
     * 
     * @return The plugin or null if it is not initialized.
     */
    public static JRunLauncherPlugin getInstance() {
        return plugin;
    }
}
