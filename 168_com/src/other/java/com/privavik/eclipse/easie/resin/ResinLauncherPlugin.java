/*
 * Serves as the Resin plugin: it holds a static instance, looks up text in resource bundles and
 * checks the Resin settings in its preference store. A string comes from the local bundle first,
 * then from the bundle loaded in the constructor, then from the caller's default. isConfigured
 * checks the Resin home, then the configuration file, then the base plugin's own checks. On
 * success it writes JDK_HOME and LIBRARY_PATH back to the store for the launch arguments to read.
 */
package com.privavik.eclipse.easie.resin;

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

public class ResinLauncherPlugin extends EASIEPlugin implements IStartup {
    /**
     * Set by the first instance constructed and never replaced afterwards; getInstance returns it.
     */
    private static ResinLauncherPlugin plugin;

    /**
     * Consulted before the constructor's bundle; it is only filled through setLocalResourceBundle.
     */
    private ResourceBundle localResourceBundle;

    public ResinLauncherPlugin() {
        super();

        if (plugin == null) {
            plugin = this;
        }

        try {
            setResourceBundle(PropertyResourceBundle.getBundle(ResinConstant.PROPERTY_FILENAME_ROOT));
            // Sits in the same try block, so a missing bundle also skips the preference migration.
            migratePreferencesToSubclassStoreIfNeeded(plugin
                    .getPluginPreferences(), getPluginPreferences());
        } catch (MissingResourceException ex) {
            log(new StringBuffer(
                    "Can't find resource bundle '").append(ResinConstant.PROPERTY_FILENAME_ROOT)
                            .append("'. Exception: ").append(ex).toString());
        }
    }

    public String getResourceString(String theKey) {
        // The default is the key itself, so an unknown key such as prompt.resinhome comes back
        // unchanged.
        return getResourceString(theKey, theKey);
    }

    public String getResourceString(String theKey, String theDefaultValue) {
        String result = null;
        try {
            result = (getLocalResourceBundle() != null) ? getLocalResourceBundle()
                    .getString(theKey)
                    : null;
        } catch (MissingResourceException e) {
        }

        // A key missing from the local bundle is not an error; the lookup falls through to the
        // constructor's bundle and then to the default.
        if (result == null) {
            result = getSuperResourceString(theKey, theDefaultValue);
        }

        return (result != null) ? result : theDefaultValue;
    }

    public String getSuperResourceString(String theKey, String theDefaultValue) {
        String result = theDefaultValue;
        try {
            result = (getResourceBundle() != null) ? getResourceBundle()
                    .getString(theKey) : theDefaultValue;
        } catch (MissingResourceException e) {
        }
        return result;
    }

    protected ResourceBundle getLocalResourceBundle() {
        return localResourceBundle;
    }

    protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
        this.localResourceBundle = theResourceBundle;
    }

    public void earlyStartup() {
        try {
            // A CoreException from startup is only printed, so early startup carries on.
            startup();
        } catch (CoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the setup is usable, otherwise the prompt string for the first check that
     * fails.
     */
    public String isConfigured() {
        IPreferenceStore prefs = getPreferenceStore();
        String resinHome = prefs.getString(ResinConstant.RESIN_HOME_KEY);
        String resinConf = prefs.getString(ResinConstant.RESIN_CONFIG_KEY);
        String jdkName = prefs
                .getString("JDK_INSTALLATION_NAME");

        // RESIN_HOME must name an existing directory, while RESIN_CONFIG only has to exist.
        if ((resinHome == null) || (resinHome.length() == 0)
                || !new File(resinHome).isDirectory()) {
            return getResourceString(ResinConstant.RESIN_HOME_PROMPT_KEY);
        }

        if ((resinConf == null) || (resinConf.length() == 0)
                || !new File(resinConf).exists()) {
            return getResourceString(ResinConstant.RESIN_CONFIG_PROMPT_KEY);
        }

        String errorKey = super.isConfigured();
        if (errorKey != null) {
            return errorKey;
        }

        // Reached only after every check passes, so each successful check rewrites JDK_HOME and
        // LIBRARY_PATH.
        getPreferenceStore().setValue(ResinConstant.JDK_HOME_KEY,
                JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());

        buildJavaLibraryPath();

        return null;
    }

    private void buildJavaLibraryPath() {
        IPreferenceStore prefs = getPreferenceStore();

        StringBuffer libraryPath = new StringBuffer(128);

        // The whole value is wrapped in one pair of quotes. With the JDK at /opt/jdk and
        // RESIN_HOME /opt/resin on Unix, the result is "/opt/jdk/bin:/opt/resin/bin", and an
        // optional entry /usr/lib would add :/usr/lib before the closing quote.
        libraryPath.append('"');
        libraryPath.append(JavaVMUtility.getVMInstallLocation(
                prefs.getString("JDK_INSTALLATION_NAME")).getAbsolutePath());
        libraryPath.append(File.separator).append("bin");
        libraryPath.append(File.pathSeparator);
        libraryPath.append(prefs.getString(ResinConstant.RESIN_HOME_KEY));
        libraryPath.append(File.separator).append("bin");

        String optValue = prefs.getString("OPT_LIBRARYPATH1");
        if ((optValue != null) && (optValue.trim().length() > 0)) {
            ParameterizedArgument[] optLibs = new ParameterizedArgument[] { new ParameterizedArgument(
                    null, "OPT_LIBRARYPATH1",
                    1, true) };
            String[] optEntries = ParameterizedArgument
                    .convertToStringArray(optLibs, prefs);
            for (int i = 0; i < optEntries.length; i++) {
                libraryPath.append(File.pathSeparator);
                // Quotes are stripped from each optional entry so that the outer pair stays the
                // only one.
                libraryPath.append(optEntries[i].replaceAll("\"", ""));
            }
        }

        libraryPath.append('"');

        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }

    public static ResinLauncherPlugin getInstance() {
        return plugin;
    }

}
