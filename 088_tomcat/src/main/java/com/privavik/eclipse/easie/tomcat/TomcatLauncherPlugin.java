/*
 * Plugin activator for the Tomcat launcher. The first instance built becomes the shared one
 * returned by getInstance, and the constructor loads the configuration properties bundle. String
 * lookups fall back from a local bundle to the inherited bundle and then to a default.
 */
package com.privavik.eclipse.easie.tomcat;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

public class TomcatLauncherPlugin extends EASIEPlugin implements IStartup {

	private ResourceBundle localResourceBundle;
	private static TomcatLauncherPlugin plugin;

	public TomcatLauncherPlugin() {
		super();
		// Only the first instance is kept, so a later construction does not replace the shared
		// reference.
		if (plugin == null) {
			plugin = this;
		}
		try {
			setResourceBundle(PropertyResourceBundle.getBundle(TomcatConstant.PROPERTY_FILENAME_ROOT));
			migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
		} catch (MissingResourceException ex) {
			log("Can't find resource bundle '" + TomcatConstant.PROPERTY_FILENAME_ROOT + "'. " + "Exception: " + ex);
		}
	}
	
	public String getResourceString( String theKey )
	{
		// The key doubles as the default, so an absent message yields the key text instead of
		// null.
		return getResourceString( theKey, theKey );
	}
	
	public String getResourceString( String theKey, String theDefaultValue )
	{
		// Lookup order is local bundle, then inherited bundle, then the default. A missing key in
		// either bundle is swallowed and the next source is tried.
		String result = null;
		try {
		result = getLocalResourceBundle() != null ?
				getLocalResourceBundle().getString( theKey ) : null;
		}
		catch ( MissingResourceException mre ) {}
		if ( result == null ) { // could not find in this bundle
			result = getSuperResourceString( theKey, theDefaultValue );
		}
		return result != null ? result : theDefaultValue;
	}

	public String getSuperResourceString( String theKey, String theDefaultValue ) {
		String result = theDefaultValue;
		try {
		result = getResourceBundle() != null ?
				getResourceBundle().getString( theKey ) : theDefaultValue;
		}
		catch ( MissingResourceException mre ) {}
		return result;
	}

	/**
	 * Return a reference to the resource bundle for this plugin class.
	 * 
	 * @return ResourceBundle
	 */
	protected  ResourceBundle getLocalResourceBundle() {
		return localResourceBundle;
	}
	
	/**
	 * Set the resource bundle for this plugin class.
	 */
	protected  void setLocalResourceBundle(ResourceBundle theResourceBundle) {
		localResourceBundle = theResourceBundle;
	}


    public void earlyStartup() {
        try {
            // Called at workbench startup. A CoreException is only printed, so a startup failure
            // does not propagate.
            startup();
        } catch ( CoreException ex ) {
            ex.printStackTrace();
        }
    }
    
	public static TomcatLauncherPlugin getInstance() {
		return plugin;
	}

}
