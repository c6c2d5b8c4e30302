package com.privavik.eclipse.easie.weblogic;

import org.eclipse.jdt.launching.ExecutionArguments;

/**
 * Utility class to handle the updating of previous-version preferences when the
 * product itself is updated.
 */
public class PreferenceConverterUtil {
	/**
	 * Private constructor to prevent instantiation.
	 */
	private PreferenceConverterUtil() {
	}
	/**
	 * Updates old-version preferences to new-format preferences.
	 * 
	 * @param thePlugin
	 *            WebLogic launcher plugin instance.
	 * @return Always true.
	 */
	public static boolean updatePreferences(WeblogicLauncherPlugin thePlugin) {
		// Each old key is moved to a key ending in 1. Only the new keys are read elsewhere, such
		// as PREPEND_CLASSPATH1 and OPT_CLASSPATH1 in the startup classpath.
		upgradePath(thePlugin, "PREPEND_CLASSPATH", "PREPEND_CLASSPATH1");
		upgradePath(thePlugin, "OPT_CLASSPATH", "OPT_CLASSPATH1");
		upgradePath(thePlugin, "OPT_LIBRARYPATH", "OPT_LIBRARYPATH1");
		return true;
	}
	/**
	 * Converts older multi-value path arguments to new format.
	 * 
	 * @param thePlugin
	 *            WebLogic launcher plugin instance.
	 * @param theOldPreferenceKey
	 *            Preference key for what used to be stored.
	 * @param theNewPreferenceKey
	 *            Preference key for what is stored now.
	 */
	private static void upgradePath(WeblogicLauncherPlugin thePlugin,
			String theOldPreferenceKey, String theNewPreferenceKey) {
		String path = thePlugin.getPreferenceStore().getString(
				theOldPreferenceKey);
		path = path != null ? path.trim() : path;
		if ((path != null) && (path.length() > 0)) {
			// Splits the old value the way VM arguments are split, then rejoins it with ";". For
			// example, "a.jar b.jar" becomes "a.jar;b.jar".
			ExecutionArguments execArgs = new ExecutionArguments(path, "");
			String[] argArray = execArgs.getVMArgumentsArray();
			StringBuffer buf = new StringBuffer(256);
			for (int i = 0; i < argArray.length; i++) {
				buf.append(argArray[i]);
				if (i < (argArray.length - 1)) {
					buf.append(";");
				}
			}
			thePlugin.getPreferenceStore()
					.setValue(theNewPreferenceKey, buf.toString());
			// The old key is reset only after the new key is written. A later call converts again
			// only if the old key's default is non-blank.
			thePlugin.getPreferenceStore().setToDefault(theOldPreferenceKey);
			thePlugin.log("Updated 1.0.8 path preference: "
					+ theOldPreferenceKey);
		}
	}
}
