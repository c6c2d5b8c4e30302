/*
 * Acts as the JBoss launcher plugin and keeps the first constructed instance as a shared
 * singleton. The constructor loads the property bundle and migrates preferences. String lookups
 * try a local bundle, then the plugin bundle, and fall back to a default. On early startup, the
 * plugin runs the inherited startup routine.
 */
package com.privavik.eclipse.easie.jboss;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/** Plugin for JBoss-launching functionality.
 */
public class JBossLauncherPlugin extends EASIEPlugin implements IStartup {
    // The shared instance.
    private static JBossLauncherPlugin plugin;

    /**
     * This bundle is set only through setLocalResourceBundle and stays null until then, so lookups
     * skip it.
     */
    private ResourceBundle localResourceBundle; 
    
    /**
     * The constructor.
     */
    public JBossLauncherPlugin() {
        super();
        if ( plugin == null ) {
            plugin = this;
        }

        // load the resource bundle and migrate the preferences.
        try {
            setResourceBundle( PropertyResourceBundle.getBundle( JBossConstant.PROPERTY_FILENAME_ROOT ) );
            // This is skipped when the bundle is missing, because getBundle throws first. For the
            // first instance, both arguments are the same instance's preferences.
            migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), this.getPluginPreferences());
        } catch( MissingResourceException ex ) {
            // The failure is only logged, and construction continues without a bundle.
            log( "Can't find resource bundle '" + JBossConstant.PROPERTY_FILENAME_ROOT + "'. Exception: " + ex );
        }
    }

    /**
     * Looks the key up, using the key itself as the default value.
     *
     */
    public String getResourceString( String theKey ) {
        // A missing key returns itself; for example, "prompt.jbosshome" would come back as
        // "prompt.jbosshome".
        return this.getResourceString(theKey, theKey);
    }

    /**
     * Tries the local bundle first, then the plugin bundle, and falls back
     * to the default value.
     *
     */
    public String getResourceString(String theKey, String theDefaultValue) {
    	String result = null;
    	
        try {
            // A missing key in the local bundle is swallowed, so the lookup falls through to the
            // plugin bundle.
            result = getLocalResourceBundle()!=null ? getLocalResourceBundle().getString( theKey ) : null;
        } catch( MissingResourceException ex ) {}
        if(result==null) result = getSuperResourceString( theKey, theDefaultValue );
        
        // Null can come back only when the default itself is null.
        return result!=null ? result : theDefaultValue;
    }

    public String getSuperResourceString( String theKey, String theDefaultValue ) {
        String result = theDefaultValue;
        
        try {
            // With no bundle, the result is the default; a missing key also leaves it at the
            // default.
            result = getResourceBundle()!=null ? getResourceBundle().getString( theKey ) : theDefaultValue;
        } catch( MissingResourceException ex ) {}
        
        return result;
    }
    
    protected ResourceBundle getLocalResourceBundle() {
        return localResourceBundle;
    }
    
    protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
        localResourceBundle = theResourceBundle;
    }

    // IStartup interface
    public void earlyStartup() {
        try {
             startup();
            
        } catch( CoreException ex ) {
            // The error is printed and not rethrown, so Eclipse startup continues.
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the shared instance.
     */
    public static JBossLauncherPlugin getInstance() {
        // This is null until the first instance has been constructed.
        return plugin;
    }
}
