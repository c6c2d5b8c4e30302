package com.privavik.eclipse.easie.jonas;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * This is the JonAS Launcher plugin class. It handles the loading of external
 * property bundles, and plugin startup.
 * 
 */
public class JonasLauncherPlugin extends EASIEPlugin implements IStartup {

  /**
   * The singleton instance of the plugin.
   */
  private static JonasLauncherPlugin plugin;

  /**
   * When resource values are not yet configured, or if the contributor wants to
   * overide values in the superclass, then the local resource bundle should be
   * set. It's methods will be called first, and if it returns null results, or
   * a missing pattern, then the superclass will be called to return the value.
   */
  private ResourceBundle             localResourceBundle;

  /**
   * Create the plugin instance.
   * 
   * @param theDescriptor
   *          The descriptor of this plugin.
   */
  public JonasLauncherPlugin() {
    super();

    // Only the first instance becomes the singleton. Later instances never replace it.
    if (plugin == null) {
      plugin = this;
    }

    try {
      // This sets the superclass bundle, which getSuperResourceString reads. The local bundle
      // stays null until setLocalResourceBundle is called.
      setResourceBundle(PropertyResourceBundle.getBundle(
          JonasConstant.PROPERTY_FILENAME_ROOT));

      // plugin is the static singleton, so for the first instance both arguments come from this
      // same plugin.
      migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(),
          getPluginPreferences());
    }
    catch (MissingResourceException ex) {
      // A missing bundle is only logged. Because the migration sits in the same try, it is skipped
      // in that case.
      log("Can't find resource bundle '" + JonasConstant.PROPERTY_FILENAME_ROOT
          + "'. Exception: " + ex);
    }
  }

  /**
   * Get a resource string, given its key name. Descendants of this class can
   * have an associated resouce bundle. This method will get called first. If
   * that resource key is not found, then a local method,
   * <code>getSuperResourceString()</code> will be called to return the key
   * from this (super) class's resource bundle (if it exists).
   * 
   * @param theKey
   *          The resource to look up. It is also returned if the resource
   *          can't be found in either bundle.
   * 
   * @return The desired value from the bundle, or the key if not found.
   */
  public String getResourceString(String theKey) {
    // The key doubles as the default, so the result is never null when the key is non-null.
    // isConfigured relies on this to return a prompt.
    return getResourceString(theKey, theKey);
  }

  /**
   * Get a resource string, given its key name and default value. Descendants of
   * this class can have an associated resouce bundle. This method will get
   * called first. If that resource key is not found, then a local method,
   * <code>getSuperResourceString()</code> will be called to return the key
   * from this (super) class's resource bundle (if it exists).
   * 
   * @param theKey
   *          The resource to look up.
   * @param theDefaultValue
   *          If the resource can't be found in both the local bundle and the
   *          super class's bundle, then this default value is returned, if it
   *          was provided (ie: not null).
   * 
   * @return The desired value from the bundle, or the default value if not
   *         found.
   */
  public String getResourceString(String theKey, String theDefaultValue) {
    String result = null;

    try {
      // The local bundle is tried first. A missing key is swallowed so lookup falls through to the
      // superclass bundle.
      if (getLocalResourceBundle() != null) {
        result = getLocalResourceBundle().getString(theKey);
      }
      else {
        result = null;
      }
    }
    catch (MissingResourceException e) {
    }

    if (result == null) {
      // The superclass lookup already returns the default when the key is missing there.
      result = getSuperResourceString(theKey, theDefaultValue);
    }

    return result != null ? result : theDefaultValue;
  }

  /**
   * This method is called from <code>getResourceString()</code> to get a
   * resource value, if it isn't found in the bundles defined by the descendant
   * class. It provides a way to tap into the parent class for keys that are not
   * found in the child's bundle.
   * 
   * @param theKey
   *          The resource to look up.
   * @param theDefaultValue
   *          If the resource can't be found in the super class's bundle, then
   *          this default value is returned.
   * 
   * @return The desired value from the bundle, or the default value if not
   *         found.
   */
  public String getSuperResourceString(String theKey, String theDefaultValue) {
    // Starting from the default covers both a null bundle and a missing key.
    String result = theDefaultValue;

    try {
      if (getResourceBundle() != null) {
        result = getResourceBundle().getString(theKey);
      }
    }
    catch (MissingResourceException e) {
    }

    return result;
  }

  /**
   * Get the "local" resource bundle for this plugin.
   * 
   * @return Returns the localResourceBundle.
   */
  protected ResourceBundle getLocalResourceBundle() {
    return localResourceBundle;
  }

  /**
   * Set the "local" resource bundle for this plugin.
   * 
   * @param theResourceBundle
   *          The localResourceBundle to set.
   */
  protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
    localResourceBundle = theResourceBundle;
  }

  /**
   * Handle the processing when the platform is started.
   */
  public void earlyStartup() {
    try {
      // Startup failures are only printed, so platform startup continues.
      startup();
    }
    catch (CoreException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Check the JonAS settings in the preferences and derive the dependent
   * settings from them.
   * 
   * @return Since this is a descendant implementation, if the response is not
   *         <code>null</code>, then it contains a message (localized, we
   *         hope) that states a missing setting in the preferences.
   */
  public String isConfigured() {

    // Checks run in order and the first failure's prompt is returned. Only when all pass are the
    // derived preferences written, and the launch arguments read them.
    IPreferenceStore prefs = getPreferenceStore();

    String jonasHome = prefs.getString(JonasConstant.JONAS_HOME_KEY);
    String jonasBase = prefs.getString(JonasConstant.JONAS_BASE_KEY);
    String jaasConfig = prefs.getString(JonasConstant.JAAS_CONFIG_KEY);
    String policy = prefs.getString(JonasConstant.SECURITY_POLICY_KEY);
    String jdkName = prefs.getString("JDK_INSTALLATION_NAME");

    // The home and base settings must be existing directories. The JAAS and policy files below
    // only need to exist.
    if ((jonasHome == null) || (jonasHome.length() == 0)
        || !new File(jonasHome).isDirectory()) {
      return getResourceString(JonasConstant.JONAS_HOME_PROMPT_KEY);
    }

    if ((jonasBase == null) || (jonasBase.length() == 0)
        || !new File(jonasBase).isDirectory()) {
      return getResourceString(JonasConstant.JONAS_BASE_PROMPT_KEY);
    }

    if ((jaasConfig == null) || (jaasConfig.length() == 0)
        || !new File(jaasConfig).exists()) {
      return getResourceString(JonasConstant.JAAS_CONFIG_PROMPT_KEY);
    }

    if ((policy == null) || (policy.length() == 0) || !new File(policy).exists()) {
      return getResourceString(JonasConstant.SECURITY_POLICY_PROMPT_KEY);
    }

    // Superclass checks run after the JonAS-specific ones, so JonAS prompts take precedence.
    String errorKey = super.isConfigured();
    if (errorKey != null) {
      return errorKey;
    }

    getPreferenceStore().setValue(JonasConstant.JDK_HOME_KEY,
        JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());

    buildJavaLibraryPath();

    // The value is wrapped in quotes. For example, "/opt/jonas" on Unix gives
    // "\"/opt/jonas/lib/endorsed\"".
    getPreferenceStore().setValue(JonasConstant.ENDORSED_DIR_KEY,
        "\"" + jonasHome + File.separator + "lib" + File.separator + "endorsed" + "\"");

    return null;
  }

  /**
   * This builds one quoted path list. For example, JDK "/usr/jdk" with optional entry "/x/lib" on
   * Unix gives "\"/usr/jdk/bin:/x/lib\"".
   */
  private void buildJavaLibraryPath() {
    IPreferenceStore prefs = getPreferenceStore();
    StringBuffer libraryPath = new StringBuffer(128);
    libraryPath.append('"');
    libraryPath.append(JavaVMUtility.getVMInstallLocation(prefs.getString("JDK_INSTALLATION_NAME")).getAbsolutePath());
    libraryPath.append(File.separator);
    libraryPath.append("bin");
    String optValue = prefs.getString("OPT_LIBRARYPATH1");
    // A blank optional value adds nothing, leaving only the JDK bin directory.
    if (optValue != null && optValue.trim().length() > 0) {
      ParameterizedArgument[] optLibs = new ParameterizedArgument[] { new ParameterizedArgument(null,
          "OPT_LIBRARYPATH1",
          1,
          true) };
      String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
      for (int i = 0; i < optEntries.length; i++) {
        libraryPath.append(File.pathSeparator);
        // Quotes inside entries are stripped because the whole list is enclosed in a single pair.
        libraryPath.append(optEntries[i].replaceAll("\"", ""));
      }
    }
    libraryPath.append('"');
    prefs.setValue("LIBRARY_PATH", libraryPath.toString());
  }

  /**
   * Provide an API to get the instance of the plugin, as per normal Eclipse
   * practice.
   * 
   * @return The single instance of this plugin.
   */
  public static JonasLauncherPlugin getInstance() {
    return plugin;
  }
}
