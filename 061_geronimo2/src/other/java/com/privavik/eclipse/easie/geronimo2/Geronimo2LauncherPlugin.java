package com.privavik.eclipse.easie.geronimo2;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * The plugin class for Geronimo.
 */
public class Geronimo2LauncherPlugin extends EASIEPlugin implements IStartup {
	/**
	 * Set by the constructor. getInstance returns null until then.
	 */
	private static Geronimo2LauncherPlugin plugin;

	/**
	 * A missing resource bundle is logged rather than thrown, so construction still completes.
	 */
	public Geronimo2LauncherPlugin(IPluginDescriptor theDescriptor) {
		super(theDescriptor);
		plugin = this;

		try {
			setResourceBundle(PropertyResourceBundle
					.getBundle(Geronimo2Constant.PROPERTY_FILENAME_ROOT));
		} catch (MissingResourceException ex) {
			log("Can't find resource bundle '"
					+ Geronimo2Constant.PROPERTY_FILENAME_ROOT
					+ "'. Exception: " + ex);
		}

		// Loads the preference store while the plugin is being constructed.
		getPreferenceStore();
	}

	/**
	 * Returns the singleton instance of this plugin.
	 */
	public static Geronimo2LauncherPlugin getInstance() {
		return plugin;
	}

	/**
	 * Starts up the plugin and registers the default server instance.
	 * 
	 * @throws CoreException
	 */
	public void startup() throws CoreException {
		super.startup();
		// Creates and registers the default server. Calling this again does not register a second
		// one.
		Geronimo2.getDefault();
	}

	public void earlyStartup() {
		try {
			// Startup errors are only printed, so a failure does not stop the workbench.
			startup();
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Performs configuration check. Checks the Geronimo home location and the
	 * base configuration, then stores the JDK home and the java properties
	 * needed to launch and deploy to Geronimo.
	 * 
	 * @return null if the server is properly configured, or a descriptive
	 *         message otherwise.
	 */
	public String isConfigured() {
		// Returns a prompt string, not a key, when the home directory is unusable. On success it
		// rewrites JDK_HOME and the library, endorsed and ext path preferences on every call.
		IPreferenceStore prefs = getPreferenceStore();

		String geronimoHome = prefs.getString(Geronimo2Constant.GERONIMO_HOME_KEY);
		String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);

		// An empty, missing or non-directory home all give the same prompt.
		if (geronimoHome == null || geronimoHome.length() == 0
				|| !new File(geronimoHome).isDirectory()) {
			return getResourceString(Geronimo2Constant.GERMONIMO_HOME_PROMPT_KEY);
		} else {
			String errorKey = super.isConfigured();

			if (errorKey != null) {
				return errorKey;
			}

			// set jdk home key
			getPreferenceStore().setValue(
					Geronimo2Constant.JDK_HOME_KEY,
					JavaVMUtility.getVMInstallLocation(jdkName)
							.getAbsolutePath());

			// set the java.library.path
			buildJavaLibraryPath();

			// set the java.endorsed.path
			buildEndorsedDirs();

			// set the java.ext.path
			buildExtDirs();

			return null;
		}
	}

	/**
	 * Writes one quoted path list to LIBRARY_PATH. For example, JDK "C:\jdk" with extra entries
	 * "a" and "b" on Windows gives "C:\jdk\bin;a;b" wrapped in quotes. Quotes are stripped from
	 * each entry because the whole value sits inside one pair.
	 */
	private void buildJavaLibraryPath() {
		IPreferenceStore prefs = getPreferenceStore();
		StringBuffer libraryPath = new StringBuffer(128);

		// default library path to java home
		libraryPath.append('"');
		libraryPath.append(JavaVMUtility.getVMInstallLocation(
				ServerPreferencesUtils.getJDKInstallationName(prefs))
				.getAbsolutePath());
		libraryPath.append(File.separator);
		libraryPath.append("bin");

		// get additional directories specified in preferences
		String optLibs = prefs.getString("OPT_LIBRARYPATH1");

		if (optLibs != null && optLibs.trim().length() > 0) {
			// parse additional entries
			ParameterizedArgument[] optLibraryPaths = { new ParameterizedArgument(
					null, "OPT_LIBRARYPATH1", 1, true) };

			String[] optEntries = ParameterizedArgument.convertToStringArray(
					optLibraryPaths, prefs);

			for (int i = 0; i < optEntries.length; i++) {
				libraryPath.append(File.pathSeparator);
				libraryPath.append(optEntries[i].replaceAll("\"", ""));
			}
		}

		libraryPath.append('"');

		prefs.setValue("LIBRARY_PATH", libraryPath
				.toString());
	}

	/**
	 * Reads JDK_HOME, so it must run after isConfigured sets it. For example, JDK "/opt/jdk" and
	 * home "/opt/g" give "/opt/jdk/jre/lib/endorsed:/opt/g/lib/endorsed" in quotes. The suffixes
	 * always use forward slashes.
	 */
	private void buildEndorsedDirs() {
		String jdkDir = getPreferenceStore().getString(
				Geronimo2Constant.JDK_HOME_KEY);

		String rootDir = getPreferenceStore().getString(
				Geronimo2Constant.GERONIMO_HOME_KEY);

		StringBuffer endorsedPath = new StringBuffer(256);

		endorsedPath.append('"');
		endorsedPath.append(jdkDir);
		endorsedPath.append("/jre/lib/endorsed");

		endorsedPath.append(File.pathSeparator);
		endorsedPath.append(rootDir);
		endorsedPath.append("/lib/endorsed");

		endorsedPath.append('"');

		getPreferenceStore().setValue(Geronimo2Constant.ENDORSED_DIRS_KEY,
				endorsedPath.toString());
	}

	/**
	 * Same layout as buildEndorsedDirs, using the lib/ext directories, and it also depends on
	 * JDK_HOME being set first.
	 */
	private void buildExtDirs() {
		String jdkDir = getPreferenceStore().getString(
				Geronimo2Constant.JDK_HOME_KEY);

		String installDir = getPreferenceStore().getString(
				Geronimo2Constant.GERONIMO_HOME_KEY);

		StringBuffer extPath = new StringBuffer(256);

		extPath.append('"');
		extPath.append(jdkDir);
		extPath.append("/jre/lib/ext");

		extPath.append(File.pathSeparator);
		extPath.append(installDir);
		extPath.append("/lib/ext");

		extPath.append('"');

		getPreferenceStore().setValue(Geronimo2Constant.EXT_DIRS_KEY,
				extPath.toString());
	}

}
