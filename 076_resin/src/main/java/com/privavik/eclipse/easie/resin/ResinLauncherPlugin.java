/*
 * Eclipse plugin that owns the Resin preferences and messages and decides whether the server is
 * configured. The first instance becomes the shared one returned by getInstance, which Resin uses
 * for logging and dialog titles. isConfigured checks the Resin home and config paths before the
 * inherited checks. When all of them pass, it writes the JDK_HOME and LIBRARY_PATH preferences
 * that the launch argument templates later read.
 */
package com.privavik.eclipse.easie.resin;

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

public class ResinLauncherPlugin extends EASIEPlugin implements IStartup {

  // static variables
  private static ResinLauncherPlugin plugin;

  // data members
  private ResourceBundle             localResourceBundle;


  // *************************************************************************
  // construction methods

  /**
   * Constructor for ResinLauncherPlugin.
   */
  public ResinLauncherPlugin() {
    super();
    // Only the first constructed instance is kept as the shared one; later instances do not
    // replace it.
    if(plugin == null) 
      plugin = this;
    try {
      setResourceBundle(PropertyResourceBundle
          .getBundle( ResinConstant.PROPERTY_FILENAME_ROOT ));
      // Runs only when the bundle loaded, since a MissingResourceException from getBundle jumps
      // straight to the log.
      migratePreferencesToSubclassStoreIfNeeded( plugin
          .getPluginPreferences(), getPluginPreferences() );
    } catch(MissingResourceException ex) {
      log( "Can't find resource bundle '" + ResinConstant.PROPERTY_FILENAME_ROOT
          + "'. Exception: " + ex );
    }
  }


  // *************************************************************************
  // resource methods

  public String getResourceString(String theKey) {
    // The key doubles as the default, so a missing entry yields the key text itself.
    return getResourceString(theKey, theKey);
  }


  public String getResourceString(String theKey, String theDefaultValue) {
    String result = null;
    try {
      // The lookup tries the local bundle first, then the inherited bundle through
      // getSuperResourceString, and finally the default.
      result = getLocalResourceBundle() != null ? getLocalResourceBundle()
          .getString(theKey) : null;
    } catch(MissingResourceException e) {
    }
    if(result == null) {
      result = getSuperResourceString(theKey, theDefaultValue);
    }
    return result != null ? result : theDefaultValue;
  }


  public String getSuperResourceString(String theKey, String theDefaultValue) {
    String result = theDefaultValue;
    try {
      result = getResourceBundle() != null ? getResourceBundle().getString(
          theKey) : theDefaultValue;
    } catch(MissingResourceException e) {
    }
    return result;
  }


  protected ResourceBundle getLocalResourceBundle() {
    return localResourceBundle;
  }


  protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
    localResourceBundle = theResourceBundle;
  }


  // *************************************************************************

  public void earlyStartup() {
    try {
      // Runs on workbench start. A CoreException is printed, not rethrown.
      startup();
    } catch(CoreException ex) {
      ex.printStackTrace();
    }
  }


  public String isConfigured() {
    IPreferenceStore prefs            = getPreferenceStore();
    String resinHome = prefs
        .getString(ResinConstant.RESIN_HOME_KEY);
    String resinConf = prefs
      .getString(ResinConstant.RESIN_CONFIG_KEY);
    String jdkName       = ServerPreferencesUtils.getJDKInstallationName(prefs);
    // Checks run in order, and the first failure returns its prompt text. RESIN_HOME must be an
    // existing directory, RESIN_CONFIG must exist, and then the inherited checks run.
    if((resinHome == null) || (resinHome.length() == 0)
        || (!new File(resinHome).isDirectory())) {
      return getResourceString(ResinConstant.RESIN_HOME_PROMPT_KEY);
    
    } else if((resinConf == null) || (resinConf.length() == 0)
        || (!new File(resinConf ).exists() ) ) {
      return getResourceString(ResinConstant.RESIN_CONFIG_PROMPT_KEY);
    
    } else {
      String errorKey = super.isConfigured();
      if(errorKey != null)
        return errorKey;

      // Reached only when every check passed. The derived JDK and library path values are
      // rewritten on each call, so they follow preference changes.
      getPreferenceStore().setValue( ResinConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation( jdkName ).getAbsolutePath() );
      
      buildJavaLibraryPath();
      return null;
    }
  }
    
  private void buildJavaLibraryPath() {

    IPreferenceStore prefs = getPreferenceStore();
    StringBuffer libraryPath = new StringBuffer(128);

    // The whole list is wrapped in quotes. Example: a JDK at /jdk with RESIN_HOME /resin on Unix
    // gives "/jdk/bin:/resin/bin".
    libraryPath.append('"');
    
    String jdkName       = ServerPreferencesUtils.getJDKInstallationName(prefs);
    File javaVmHomeLocation = JavaVMUtility.getVMInstallLocation( jdkName );
    
    libraryPath.append(javaVmHomeLocation.getAbsolutePath());
    libraryPath.append(File.separator);
    libraryPath.append("bin");

    libraryPath.append( File.pathSeparator );   
    libraryPath.append(prefs.getString(ResinConstant.RESIN_HOME_KEY));
    libraryPath.append(File.separator);
    libraryPath.append("bin");

    String optValue = prefs.getString("OPT_LIBRARYPATH1" );
    if (optValue != null && optValue.trim().length() > 0) {
    	ParameterizedArgument[] optLibs =  new ParameterizedArgument[] {
    			new ParameterizedArgument( null, "OPT_LIBRARYPATH1", 1, true)
    	      };

    	String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
    	for( int i=0;i<optEntries.length;i++ ) {
            libraryPath.append( File.pathSeparator );   
            // Quotes are stripped from each optional entry so they do not close the surrounding
            // quotes early.
            libraryPath.append( optEntries[i].replaceAll("\"",  ""));
          }
    }

    libraryPath.append('"');

    prefs.setValue("LIBRARY_PATH", libraryPath.toString() );
  }
    
  public static ResinLauncherPlugin getInstance() {
    return plugin;
  }



}
