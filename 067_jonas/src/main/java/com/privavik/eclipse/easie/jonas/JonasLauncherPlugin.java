/*
 * Plugin that loads the Jonas message bundle, looks up messages through a chain of fallbacks, and
 * checks the Jonas preferences. getResourceString tries the local bundle, then the inherited
 * bundle, then the default. isConfigured checks each setting in a fixed order and returns the
 * first prompt. On success it writes JDK_HOME, LIBRARY_PATH and ENDORSED_DIR, which the launch
 * templates in JonasConstant read, so it must run before arguments are built. A static field keeps
 * the first instance for getInstance.
 */
package com.privavik.eclipse.easie.jonas;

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

/**
 * The launcher plugin for Jonas
 */
public class JonasLauncherPlugin extends EASIEPlugin implements IStartup {
    /**
     * Set by the first constructor call only; later instances do not replace it.
     */
    private static JonasLauncherPlugin plugin;
    private ResourceBundle localResourceBundle;

    public JonasLauncherPlugin() {
        super();
        if (plugin == null)
            plugin = this;
        try {
            setResourceBundle(PropertyResourceBundle
                    .getBundle(JonasConstant.PROPERTY_FILENAME_ROOT));
            // Runs only if the bundle loaded, because a missing bundle throws first. For the first
            // instance, both arguments are the same preferences object.
            migratePreferencesToSubclassStoreIfNeeded(
                    plugin.getPluginPreferences(), getPluginPreferences());
        } catch (MissingResourceException ex) {
            // A missing bundle is only logged; construction carries on and lookups fall through to
            // their defaults.
            log("Can't find resource bundle '"
                    + JonasConstant.PROPERTY_FILENAME_ROOT
                    + "'. Exception: " + ex);
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEPlugin#getResourceString(java.lang.String)
     */
    public String getResourceString(String theKey) {
        // The key doubles as the default, so a missing message yields the key text.
        return getResourceString(theKey, theKey);
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEPlugin#getResourceString(java.lang.String)
     */
    public String getResourceString(String theKey, String theDefaultValue) {
        // Order: local bundle, then the inherited bundle, then theDefaultValue. The local bundle
        // is null unless setLocalResourceBundle was called, so by default the lookup starts at the
        // inherited bundle.
        String result = null;
        try {
            result = getLocalResourceBundle() != null ? getLocalResourceBundle()
                    .getString(theKey)
                    : null;
        } catch (MissingResourceException e) {
        }
        if (result == null)
            result = getSuperResourceString(theKey, theDefaultValue);

        return result != null ? result : theDefaultValue;
    }

    public String getSuperResourceString(String theKey, String theDefaultValue) {
        String result = theDefaultValue;
        try {
            // A missing key is swallowed and leaves theDefaultValue as the result.
            result = getResourceBundle() != null ? getResourceBundle().getString(
                    theKey)
                    : theDefaultValue;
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

    /* (non-Javadoc)
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup() {
        try {
            startup();
        } catch (CoreException ex) {
            // Failure is only printed; workbench startup is not interrupted.
            ex.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEPlugin#isConfigured()
     */
    public String isConfigured() {
        // Checks stop at the first failure. Example: JONAS_HOME is a real directory and JONAS_BASE
        // is empty, so the prompt.jonasbase message comes back and the JAAS and policy files are
        // never checked.
        IPreferenceStore prefs = getPreferenceStore();
        String jonasHome = prefs.getString(JonasConstant.JONAS_HOME_KEY);
        String jonasBase = prefs.getString(JonasConstant.JONAS_BASE_KEY);
        String jaasConfig = prefs.getString(JonasConstant.JAAS_CONFIG_KEY);
        String policy = prefs.getString(JonasConstant.SECURITY_POLICY_KEY);
        String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);

        // Home and base must be directories, while the JAAS and policy settings only need to
        // exist.
        if (jonasHome == null || jonasHome.length() == 0
                || !(new File(jonasHome)).isDirectory()) {
            return getResourceString(JonasConstant.JONAS_HOME_PROMPT_KEY);
        } else if (jonasBase == null || jonasBase.length() == 0
                || !(new File(jonasBase)).isDirectory()) {
            return getResourceString(JonasConstant.JONAS_BASE_PROMPT_KEY);
        } else if (jaasConfig == null || jaasConfig.length() == 0
                || !(new File(jaasConfig)).exists()) {
            return getResourceString(JonasConstant.JAAS_CONFIG_PROMPT_KEY);
        } else if (policy == null || policy.length() == 0
                || !(new File(policy)).exists()) {
            return getResourceString(JonasConstant.SECURITY_POLICY_PROMPT_KEY);
        } else {
            // The inherited check runs only after all Jonas-specific checks pass, and its message
            // is returned unchanged.
            String errorKey = super.isConfigured();
            if (errorKey != null)
                return errorKey;

            // The derived values are written only on full success, so a failed check leaves the
            // earlier values in place.
            getPreferenceStore().setValue(JonasConstant.JDK_HOME_KEY,
                    JavaVMUtility.getVMInstallLocation(jdkName)
                            .getAbsolutePath());
            buildJavaLibraryPath();
            // The value is stored with quotes. Example: jonasHome "/opt/jonas" on Unix gives
            // "\"/opt/jonas/lib/endorsed\"".
            getPreferenceStore().setValue(
                    JonasConstant.ENDORSED_DIR_KEY,
                    "\"" + jonasHome + File.separator + "lib"
                            + File.separator + "endorsed" + "\"");
        }
        return null;
    }

    /** Builds the java library path from the JRE installation path and
     * any user specified extra entries.
     */
    private void buildJavaLibraryPath() {
        IPreferenceStore prefs = getPreferenceStore();
        // The whole path is wrapped in one pair of double quotes, added first and last.
        StringBuffer libraryPath = new StringBuffer(128);

        // prepend the JRE java library path
        libraryPath.append('\"');
        libraryPath
                .append(JavaVMUtility.getVMInstallLocation(
                        ServerPreferencesUtils.getJDKInstallationName(prefs))
                        .getAbsolutePath());
        libraryPath.append(File.separator);
        libraryPath.append("bin");

        // Append the additional native library paths
        String optValue = prefs.getString("OPT_LIBRARYPATH1");
        // An unset or whitespace-only option adds nothing, leaving just the JDK bin folder.
        if (optValue != null && optValue.trim().length() > 0) {
            ParameterizedArgument[] optLibs = new ParameterizedArgument[] { new ParameterizedArgument(
                    null, "OPT_LIBRARYPATH1", 1,
                    true) };
            String optEntries[] = ParameterizedArgument.convertToStringArray(
                    optLibs, prefs);
            for (int i = 0; i < optEntries.length; i++) {
                libraryPath.append(File.pathSeparator);
                // Embedded quotes are stripped so that they do not break the outer quoting.
                libraryPath.append(optEntries[i].replaceAll("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        libraryPath.append('\"');
        // Read by the "-Djava.library.path=" template. Example: JDK at /usr/jdk with one option
        // entry /opt/native on Unix gives "\"/usr/jdk/bin:/opt/native\"".
        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }

    /*
     * Returns the shared instance.
     */
    public static JonasLauncherPlugin getInstance() {
        // Null until the first instance is constructed.
        return plugin;
    }
}
