/*
 * Eclipse plugin singleton that holds preferences and localized strings for the Oracle/Orion
 * launcher. The constructor records the first instance in a static field, loads the resource
 * bundle and moves preferences into this plugin's store. isConfigured is the check that Oracle
 * runs before every launch. It runs the base check, writes JDK_HOME, requires ORION_HOME to
 * contain either server jar, and on success rebuilds LIBRARY_PATH. String lookups try the local
 * bundle, then the bundle set in the constructor, then fall back to the default.
 */
package com.privavik.eclipse.easie.oracle;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

public class OracleLauncherPlugin 
    extends EASIEPlugin 
    implements IStartup {

    public OracleLauncherPlugin() {
        super();
        // Only the first instance is kept; getInstance returns that one even if more are
        // constructed.
        if (plugin == null) 
            plugin = this;
        try {
            // The bundle goes to the base class's store, which getSuperResourceString reads, not
            // to localResourceBundle. The preference migration then runs with the static instance
            // as its source.
            setResourceBundle(PropertyResourceBundle.getBundle(OracleConstant.PROPERTY_FILENAME_ROOT));
            //----- Move preferences into this plugin's store if needed
            migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), getPluginPreferences());
        } catch(MissingResourceException ex) {
            // Construction continues without a bundle, so lookups fall back to their defaults.
            log("Can't find resource bundle '" + OracleConstant.PROPERTY_FILENAME_ROOT +"'. Exception: " + ex);
        }
    }
    
    //----- Accessor Methods ----------------------------------------------------
    
    public String getResourceString(String theKey) {
        // The key doubles as the default, so a missing string shows the key text itself.
        return getResourceString(theKey, theKey);
    }
    
    public String getResourceString(String theKey, String theDefaultValue) {
        String result = null;
        try {
            // A null local bundle or a missing key both leave result null, which sends the lookup
            // on to the base-class bundle.
            result = getLocalResourceBundle() != null ? getLocalResourceBundle().getString(theKey) : null;
        } catch (MissingResourceException e) {
        }
        if (result == null) {
            result = getSuperResourceString(theKey, theDefaultValue);
        }
        // getSuperResourceString already returns the default when a key is missing, so this
        // fallback only matters when that call itself yields null.
        return result != null ? result : theDefaultValue;
    }
    
    public String getSuperResourceString(String theKey, String theDefaultValue) {
        // Returns the default when there is no bundle or the key is absent.
        String result = theDefaultValue;
        try {
            result = getResourceBundle() != null ? getResourceBundle().getString(theKey) : theDefaultValue;
        } catch (MissingResourceException e) {
        }
        return result;
    }
    
    protected ResourceBundle getLocalResourceBundle() {
        return this.localResourceBundle;
    }
    
    protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
        this.localResourceBundle = theResourceBundle;
    }
    
    //----- Startup -------------------------------------------------------------
    
    public void earlyStartup() {
        // Called by the workbench at startup through IStartup. A failure is printed, not rethrown.
        try {
            startup();
        } catch (CoreException ex) {
            ex.printStackTrace();
        }
    }
    
    public String isConfigured() {
        // The base class reports its own failures first, and its message is returned as is.
        String errorKey = super.isConfigured();
        if (errorKey != null) {
            return errorKey;
        }
        
        String jdkName = ServerPreferencesUtils.getJDKInstallationName(getPreferenceStore());
        // JDK_HOME is refreshed before ORION_HOME is checked, so it changes even when the check
        // below fails.
        getPreferenceStore().setValue(OracleConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());
        
        String orionHome = getPreferenceStore().getString(OracleConstant.ORION_HOME_KEY);
        // A null or empty home fails, as does a home that contains neither server jar.
        if ((orionHome == null 
                || (orionHome != null && orionHome.length() == 0)) || (!isOrion(orionHome) && !isOC4J(orionHome))) {
            // The failure message is the localized prompt asking for the home directory.
            return this.getResourceString(OracleConstant.ORION_HOME_PROMPT_KEY);
        } else {
            // LIBRARY_PATH is rebuilt only when every check passes.
            buildJavaLibraryPath();
            return null;
        }
    }
    
    public boolean isOrion(String theHomeDirectory) {
        // A null argument means use the stored ORION_HOME.
        String homeDir = theHomeDirectory != null ? theHomeDirectory : getPreferenceStore().getString(OracleConstant.ORION_HOME_KEY);
        return new File(homeDir + File.separator + OracleConstant.STARTUP_CLASS_ORION).exists();
    }
    
    public boolean isOC4J(String theHomeDirectory) {
        String homeDir = theHomeDirectory != null ? theHomeDirectory : getPreferenceStore().getString(OracleConstant.ORION_HOME_KEY);
        return new File(homeDir + File.separator + OracleConstant.STARTUP_CLASS_OC4J).exists();
    }
    
    /**
     * For a JDK at /opt/jdk and one optional entry resolving to "/x", on Unix this stores
     * "\"/opt/jdk/bin:/x\"", with one pair of quotes around the whole path.
     */
    private void buildJavaLibraryPath() {
        IPreferenceStore prefs = getPreferenceStore();
        StringBuffer libraryPath = new StringBuffer(128);
        String entry;
        
        //----- Build the default library paths
        libraryPath.append('"');
        
        //----- Start with the bin directory of the selected JDK
        libraryPath.append(JavaVMUtility.getVMInstallLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath());
        libraryPath.append(File.separator);
        libraryPath.append("bin");
        
        //----- Convert the optional entries to an array of strings
        entry = prefs.getString("OPT_LIBRARYPATH1"); 
        // A blank or whitespace-only entry adds nothing after the JDK bin directory.
        if (entry != null && entry.trim().length() > 0) {
            ParameterizedArgument[] optLibs = new ParameterizedArgument[] {
                new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true)
            };
            String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
            
            //----- Append each optional entry without its quotes
            for (int i = 0; i < optEntries.length; i++) {
                libraryPath.append(File.pathSeparator);
                // Quotes are stripped from each entry so that only the outer pair remains.
                libraryPath.append(optEntries[i].replaceAll("\"", ""));
            }
        }
        
        //----- Close the quoted path and place it on the prefs store for subsequent use by app server components
        libraryPath.append('"');
        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }
    
    //----- Accessors -----------------------------------------------------------
    
    public static OracleLauncherPlugin getInstance() {
        // Returns null until the first instance has been constructed.
        return plugin;
    }
    
    private ResourceBundle localResourceBundle;
    
    //----- Constant ------------------------------------------------------------
    
    private static OracleLauncherPlugin plugin;
}
