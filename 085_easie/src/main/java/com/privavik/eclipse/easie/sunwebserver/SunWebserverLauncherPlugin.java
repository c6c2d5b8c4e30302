package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sunwebserver7.SunWebserver7;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class deals with the basic plugin and manages resources for the plugin.
 * 
 */
public class SunWebserverLauncherPlugin extends SunLauncherPlugin {
   
   //The shared instance.
	private static SunWebserverLauncherPlugin plugin;
	    
    //Resource bundle.
    private ResourceBundle localResourceBundle;
    
   /**
    * The constructor.
    */
   public SunWebserverLauncherPlugin() {
      super();
      
      // The first instance constructed becomes the shared one. Later constructions do not replace
      // it.
      if (plugin == null) {
         plugin= this;
      }
      
      try {
			// The bundle goes to the parent's resource bundle, not the local one. If it is
			// missing, the migration below is skipped too.
			setResourceBundle(PropertyResourceBundle.getBundle(SunWebserverConstant.PROPERTY_FILENAME_ROOT));
   		// On the first construction plugin is this, so both preference sets come from the same
   		// instance.
   		migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
      } catch( MissingResourceException ex) {
   		log("Can't find resource bundle '"+SunWebserverConstant.PROPERTY_FILENAME_ROOT+"'. Exception: "+ex); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }
    
	/**
	 * @see com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin#getSuperResourceString(String, String)
	 */
	public String getResourceString(String theKey) {
		// The key doubles as the default, so a missing message shows its key.
		return getResourceString(theKey, theKey);
	}

	/**
	 * @see com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin#getResourceString(String)
	 */
	public String getResourceString(String theKey, String theDefaultValue) {
		// first check the local resource bundle
		String result= null;
		try {
			result= (getLocalResourceBundle() != null) ? getLocalResourceBundle().getString(theKey) : null;
		} catch( MissingResourceException mrex) {
			;
		}
		if( result == null)
			result= getSuperResourceString(theKey, theDefaultValue);
		return ((result != null) ? result : theDefaultValue);
	}
    
	/**
	 * @see com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin#getResourceString(String)
	 */
	public String getSuperResourceString(String theKey, String theDefaultValue) {
		String result= theDefaultValue;
		try {
			result= (getResourceBundle() != null) ? getResourceBundle().getString(theKey) : theDefaultValue;
		} catch( MissingResourceException mrex) {
			;
		}
		return result;
	}

	/**
    * Returns the local resource bundle for this plugin.
    * @return the resource bundle that this plugin is to use
    */
   protected ResourceBundle getLocalResourceBundle() {
      return localResourceBundle;
   }

   /**
    * Sets the local resource bundle for this plugin.
    * @param theResourceBundle the resource bundle to be used by the plugin.
    */
   protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
      localResourceBundle= theResourceBundle;
   }
   
	/**
	 * @return Returns a String if preferences aren't properly set up,
	 * otherwise null
	 */
	public String isConfigured() {
		IPreferenceStore prefs= getPreferenceStore();

		String sunwebserverHome= prefs.getString( SunWebserverConstant.SUN_WS_HOME_KEY);
		String sunwebserverConf= prefs.getString( SunWebserverConstant.SUN_WS_CONFIG_KEY);

		if((sunwebserverHome==null || sunwebserverHome.length()==0) || !(new File(sunwebserverHome).isDirectory()))
			return getResourceString( SunWebserverConstant.SUN_WS_HOME_PROMPT_KEY);   
		if((sunwebserverConf==null || sunwebserverConf.length()==0) || !(new File(sunwebserverConf).isDirectory()))
			return getResourceString( SunWebserverConstant.SUN_WS_CONFIG_PROMPT_KEY);
        
		return null;
	}

   /**
    * Returns the shared instance.
    * 
    * @return The singleton instance.
    */
   public static SunWebserverLauncherPlugin getInstance() {
      return plugin;
   }

	public void earlyStartup() {
		super.earlyStartup();
		// This runs after the parent's early startup. Its return value is not used.
		SunWebserver7.getDefault();
	}    

   /**
    * Returns the shared instance typed as the base launcher plugin.
    */
   public static SunLauncherPlugin getLauncherInstance() {
      return getInstance();
   }

}
