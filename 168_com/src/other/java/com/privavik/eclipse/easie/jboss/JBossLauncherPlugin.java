package com.privavik.eclipse.easie.jboss;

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

public class JBossLauncherPlugin extends EASIEPlugin implements IStartup {
  public JBossLauncherPlugin() {
    super();
    // The first instance becomes the static singleton, and later instances never replace it.
    if (plugin == null)
      plugin = this;

    try {
      setResourceBundle(PropertyResourceBundle.getBundle(JBossConstant.PROPERTY_FILENAME_ROOT));
      // This sits inside the try, so a missing resource bundle also skips the preference
      // migration.
      migratePreferencesToSubclassStoreIfNeeded(plugin.getPluginPreferences(), this.getPluginPreferences());
    } catch (MissingResourceException ex)
    {
        log("Can't find resource bundle '" + JBossConstant.PROPERTY_FILENAME_ROOT + "'. Exception: " + ex);
    }
  }


  /**
   * Returns the resource string for theKey, falling back to theKey itself when it is not found.
   *
   * @param theKey
   *
   * The key of the resource string.
   * @return the resource string, never null for a non-null key
   */
  public String getResourceString(String theKey) {
    return getResourceString(theKey, theKey);
  }

  /**
   * Lookup order is the local bundle, then the inherited bundle, then theDefaultValue. A key
   * missing from the local bundle falls through rather than failing.
   */
  public String getResourceString(String theKey, String theDefaultValue) {
    String result = null;
    try {
      result = (getLocalResourceBundle() != null) ? getLocalResourceBundle().getString(theKey) : null;
    } catch (MissingResourceException e) {
    }

    if (result == null)
      result = getSuperResourceString(theKey, theDefaultValue);

    return (result != null) ? result : theDefaultValue;
  }

  /**
   * Returns theDefaultValue when there is no bundle or the key is absent.
   */
  public String getSuperResourceString(String theKey, String theDefaultValue) {
    String result = theDefaultValue;
    try {

      result = (getResourceBundle() != null) ? getResourceBundle().getString(theKey) : theDefaultValue;
    } catch (MissingResourceException e) {
    }
    return result;
  }

  protected ResourceBundle getLocalResourceBundle() {
    return localResourceBundle;
  }

  protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
    localResourceBundle = theResourceBundle;
  }

  /**
   * Early startup hook from IStartup.
   */
  public void earlyStartup() {
    // A CoreException from startup is printed and not passed on.
    try {
      startup();
    } catch (CoreException ex) {
      ex.printStackTrace();
    }
  }

  public String isConfigured() {
    /**
     * Check if plug-in is correctly configured.
     */

    getPreferenceStore();

    String msg = super.isConfigured();
    if (msg != null)
      return msg;


    String jdkName = getPreferenceStore().getString("JDK_INSTALLATION_NAME");
    // JDK_HOME is refreshed on every check, because the startup classpath locates tools.jar under
    // it.
    getPreferenceStore().setValue(JBossConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());

    // Check for JBoss home; the java.library.path is built once it is valid
    String jbossHome = getPreferenceStore().getString(JBossConstant.JBOSS_HOME_KEY);

    // JBOSS_HOME must name an existing directory. Null, empty, or a plain file all yield the
    // prompt text.
    if (jbossHome == null || jbossHome.length() == 0 || !new File(jbossHome).isDirectory())
      return getResourceString(JBossConstant.JBOSS_HOME_PROMPT_KEY);

    buildJavaLibraryPath();

    return null;
  }

  /**
   * Build up the java.library.path from several possible entries. This is done as follows...
   * <li> The jdk \bin is included
   * <li> Any additional entries in OPT_LIBRARYPATH1 are added.
   */
  private void buildJavaLibraryPath()
  {
    IPreferenceStore prefs = getPreferenceStore();
    // The whole path is wrapped in one pair of double quotes. Quotes are stripped from optional
    // entries so they cannot end it early. For example, JDK C:\jdk with one entry D:\native gives
    // "C:\jdk\bin;D:\native" on Windows.
    StringBuffer libraryPath = new StringBuffer(128);
    // tack on the JDK
    libraryPath.append('"');
    libraryPath.append(JavaVMUtility.getVMInstallLocation(prefs.getString("JDK_INSTALLATION_NAME")).getAbsolutePath());
    libraryPath.append(File.separator);
    libraryPath.append("bin");
    // tack on any additional items
    String optValue = prefs.getString("OPT_LIBRARYPATH1");
    // A value that is blank or only whitespace adds nothing after the JDK bin directory.
    if (optValue != null && optValue.trim().length()>0)
    {
      ParameterizedArgument[] optLibs = {
        new ParameterizedArgument(null,"OPT_LIBRARYPATH1",1,true)
      };
      String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs,prefs);
      for (int i=0;i<optEntries.length;i++)
      {
        libraryPath.append(File.pathSeparator);
        libraryPath.append(optEntries[i].replaceAll("\"",""));
      }
    }
    libraryPath.append('"');
    prefs.setValue("LIBRARY_PATH",libraryPath.toString());
  }

  public static JBossLauncherPlugin getInstance() {
    return plugin;
  }

  private static JBossLauncherPlugin plugin;
  private ResourceBundle             localResourceBundle;
}
