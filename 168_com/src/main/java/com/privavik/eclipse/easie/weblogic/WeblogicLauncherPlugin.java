package com.privavik.eclipse.easie.weblogic;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * WebLogic launcher plugin.
 */
public class WeblogicLauncherPlugin extends EASIEPlugin implements
		IStartup {
	/**
	 * Singleton instance reference.
	 */
	private static WeblogicLauncherPlugin plugin;
	/**
	 * Cached resource bundle.
	 */
	private ResourceBundle localResourceBundle;

	/**
	 * The constructor.
	 * 
	 * @param theDescriptor
	 *            Platform descriptor instance.
	 */
	public WeblogicLauncherPlugin() {
		super();
		// Only the first instance becomes the singleton returned by getInstance.
		if (plugin == null) {
			plugin = this;
		}
		// A missing bundle is only logged; string lookups then fall back to their defaults.
		try {
			setResourceBundle(PropertyResourceBundle
					.getBundle(WeblogicConstant.PROPERTY_FILENAME_ROOT));
		} catch (MissingResourceException ex) {
			this.log("Can't find resource bundle '"
					+ WeblogicConstant.PROPERTY_FILENAME_ROOT
					+ "'. Exception: " + ex);
		}
	}
	/**
	 * Called by the Eclipse container when this plugin is told to start up.
	 */
	public void earlyStartup() {
		// Failures are printed and not propagated to the caller.
		try {
			startup();
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * This method is called when the plug-in is started.
	 */
	public void startup() throws CoreException {
		super.startup();
		// Converts old path preferences on every startup. A key whose value is already blank is
		// skipped.
		PreferenceConverterUtil.updatePreferences(this);
	}
	/**
	 * Checks the pertinent configuration values and returns a string if one is
	 * not set.
	 * 
	 * @param thePreferences
	 *            Preference instance to test.
	 * @return Invalid preference name, if any, or null.
	 */
	public String isConfigured(IPreferenceStore thePreferences) {
		IPreferenceStore prefs = thePreferences;
		String beaHome = prefs.getString(WeblogicConstant.BEA_HOME_KEY);
		String wlsRoot = prefs.getString(WeblogicConstant.WLS_DIRECTORY_KEY);
		String serverName = prefs.getString(WeblogicConstant.SERVER_NAME_KEY);
		String adminName = prefs.getString(WeblogicConstant.ADMIN_USER_KEY);
		String adminPassword = prefs
				.getString(WeblogicConstant.ADMIN_PASSWORD_KEY);
		String hostPort = prefs.getString(WeblogicConstant.HOST_AND_PORT_KEY);
		String domainRoot = prefs
				.getString(WeblogicConstant.DOMAIN_DIRECTORY_KEY);
		String jdkName = prefs.getString("JDK_INSTALLATION_NAME");
		// Checks run in this order and the first failure wins, so a missing BEA home is reported
		// before anything else. The inherited checks run between the password check and the server
		// name check.
		if ((beaHome == null) || (beaHome.length() == 0)
				|| !new File(beaHome).isDirectory()) {
			return getResourceString(WeblogicConstant.BEA_HOME_PROMPT_KEY);
		}
		if ((wlsRoot == null) || (wlsRoot.length() == 0)
				|| !new File(wlsRoot).isDirectory()) {
			return getResourceString(WeblogicConstant.WLS_DIRECTORY_PROMPT_KEY);
		}
		if ((adminName == null) || (adminName.length() == 0)) {
			return getResourceString(WeblogicConstant.ADMIN_USER_PROMPT_KEY);
		}
		if ((adminPassword == null) || (adminPassword.length() == 0)) {
			return getResourceString(WeblogicConstant.ADMIN_PASSWORD_PROMPT_KEY);
		}
		String superResult = super.isConfigured();
		if (superResult != null) {
			return superResult;
		}
		if ((serverName == null) || (serverName.length() == 0)) {
			return getResourceString(WeblogicConstant.SERVER_NAME_PROMPT_KEY);
		}
		if ((hostPort == null) || (hostPort.length() == 0)) {
			return getResourceString(WeblogicConstant.HOST_AND_PORT_PROMPT_KEY);
		}
		// A WLS6 install needs a config folder in the domain directory; other versions need a
		// server folder under the root. The returned message is the prompt text followed by the
		// error text.
		if (isWeblogic6(prefs)) {
			if (!new File(domainRoot + File.separator + "config").exists()) {
				StringBuffer configMsg = new StringBuffer(
						getResourceString(WeblogicConstant.WLS6_DOMAIN_CONFIG_MSG_KEY));
				configMsg
						.append(getInstance()
								.getResourceString(
										"WeblogicLauncherPlugin_error_wls6noconfigdir"));
				return configMsg.toString();
			}
		} else {
			if (!new File(wlsRoot + File.separator + "server").exists()) {
				StringBuffer configMsg = new StringBuffer(
						getResourceString(WeblogicConstant.WLS_DIRECTORY_PROMPT_KEY));
				configMsg
						.append(getInstance()
								.getResourceString(
										"WeblogicLauncherPlugin_error_wls6noserverdir"));
				return configMsg.toString();
			}
		}
		// Force to update the internal store.
		getPreferenceStore()
				.setValue(
						WeblogicConstant.JDK_HOME_KEY,
						com.privavik.eclipse.core.JavaVMUtility
								.getVMInstallLocation(jdkName).getAbsolutePath());
		// Only reached when every check passes. JDK_HOME above goes to the plugin's own store,
		// while LIBRARY_PATH goes to the store passed in. The startup classpath and
		// -Djava.library.path read these values.
		buildJavaLibraryPath(prefs);
		return null;
	}
	/**
	 * Logs an informational message to the plugin log.
	 * 
	 * @param theMsg
	 *            Message to log.
	 */
	public void log(String theMsg) {
		getLog().log(
				new Status(Status.INFO, getBundle().getSymbolicName(),
						1, theMsg, null));
	}
	/**
	 * Determines whether the WebLogic source is WLS6.
	 * 
	 * @param thePreferences
	 *            Preference store to test.
	 * @return True -> WLS6, False -> not WLS6.
	 */
	public boolean isWeblogic6(IPreferenceStore thePreferences) {
		String wls6JarPath = WeblogicConstant.WLS6_JAR_PATH
				.getParameterString(thePreferences);
		// True only if the resolved lib/weblogic.jar exists and its path has no "server" directory
		// segment, so a root lying inside a server folder is never taken as WLS6.
		if (new File(wls6JarPath).exists()
				&& (wls6JarPath.indexOf(File.separator + "server"
						+ File.separator) == -1))
			return true;
		return false;
	}
	/**
	 * Returns the string with the given key value from the resource bundle.
	 * Returns the key if the resource does not exist.
	 * 
	 * @param theKey
	 *            Resource key pointing to the required value.
	 * @return String.
	 */
	public String getResourceString(String theKey) {
		return getResourceString(theKey, theKey);
	}
	/**
	 * Returns the string with the given key value from the resource bundle.
	 * Returns the given default value if the resource does not exist.
	 * 
	 * @param theKey
	 *            Resource key pointing to the required value.
	 * @param theDefaultValue
	 *            Default value if the key is not located.
	 * @return String.
	 */
	public String getResourceString(String theKey, String theDefaultValue) {
		String result = null;
		try {
			// Lookup order is the local bundle, then the plugin bundle, then the default. A null
			// local bundle skips straight to the plugin bundle.
			result = (getLocalResourceBundle() != null) ? getLocalResourceBundle()
					.getString(theKey)
					: null;
		} catch (MissingResourceException ex) {
			// Suppress exception so that we search the plugin bundle.
		}
		if (result == null) {
			result = getSuperResourceString(theKey, theDefaultValue);
		}
		return (result != null) ? result : theDefaultValue;
	}
	/**
	 * Returns the string with the given key value from the resource bundle.
	 * Returns the given default value if the resource does not exist.
	 * 
	 * @param theKey
	 *            Resource key pointing to the required value.
	 * @param theDefaultValue
	 *            Default value if the key is not located.
	 * @return String.
	 */
	public String getSuperResourceString(String theKey, String theDefaultValue) {
		String result = theDefaultValue;
		try {
			result = (getResourceBundle() != null) ? getResourceBundle()
					.getString(theKey) : theDefaultValue;
		} catch (MissingResourceException ex) {
			// Suppress exception so that the default value is returned.
		}
		return result;
	}
	/**
	 * Returns the bundle containing locally unique messages.
	 * 
	 * @return Resource bundle instance.
	 */
	protected ResourceBundle getLocalResourceBundle() {
		return localResourceBundle;
	}
	/**
	 * Sets the bundle containing locally unique messages.
	 * 
	 * @param theResourceBundle
	 *            Resource bundle instance.
	 */
	protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
		localResourceBundle = theResourceBundle;
	}

	/**
	 * Builds the Java library path preference.
	 * 
	 * @param prefs
	 *            Preference storage to write into.
	 */
	protected void buildJavaLibraryPath(IPreferenceStore prefs) {
		StringBuffer libraryPath = new StringBuffer(128);
		// The whole value is wrapped in one pair of quotes. With the JDK at /jdk and the root at
		// /bea on Unix, it reads "/jdk/bin:/bea/bin:/bea/server/bin", and optional entries follow,
		// each after another separator.
		libraryPath.append('"');
		libraryPath
				.append(com.privavik.eclipse.core.JavaVMUtility
						.getVMInstallLocation(prefs.getString("JDK_INSTALLATION_NAME"))
						.getAbsolutePath());
		libraryPath.append(File.separator);
		libraryPath.append("bin");
		libraryPath.append(File.pathSeparator);
		String rootDir = prefs.getString(WeblogicConstant.WLS_DIRECTORY_KEY);
		libraryPath.append(rootDir);
		libraryPath.append(File.separator);
		libraryPath.append("bin");
		libraryPath.append(File.pathSeparator);
		libraryPath.append(rootDir);
		libraryPath.append(File.separator);
		libraryPath.append("server");
		libraryPath.append(File.separator);
		libraryPath.append("bin");
		// Append all optional paths.
		String optValue = prefs.getString("OPT_LIBRARYPATH1");
		// A blank optional value is skipped, so no trailing separator is added.
		if ((optValue != null) && (optValue.trim().length() > 0)) {
			ParameterizedArgument[] optLibs = { new ParameterizedArgument(
					null, "OPT_LIBRARYPATH1",
					1, true) };
			String[] optEntries = ParameterizedArgument.convertToStringArray(
					optLibs, prefs);
			for (int i = 0; i < optEntries.length; i++) {
				libraryPath.append(File.pathSeparator);
				// Quotes inside entries are removed so they cannot close the surrounding quotes
				// early.
				libraryPath.append(optEntries[i].replaceAll("\"", ""));
			}
		}
		libraryPath.append('"');
		prefs.setValue("LIBRARY_PATH", libraryPath.toString());
	}
	/**
	 * Returns the plugin singleton instance.
	 * 
	 * @return Plugin instance.
	 */
	public static WeblogicLauncherPlugin getInstance() {
		return plugin;
	}
}
