/*
 * Stand-in for WTP's J2EE plug-in class: only its J2EE preferences, read from the plug-in's instance
 * preferences with WTP's defaults (the web module's output folder).
 */
package org.eclipse.jst.j2ee.internal.plugin;

import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class J2EEPlugin {

	public static final String PLUGIN_ID = "org.eclipse.jst.j2ee"; //$NON-NLS-1$

	private static final J2EEPlugin DEFAULT = new J2EEPlugin();

	private static final Map<String, String> DEFAULTS = Map.of("dynWebOutput", "build/classes"); //$NON-NLS-1$ //$NON-NLS-2$

	public static J2EEPlugin getDefault() {
		return DEFAULT;
	}

	public J2EEPreferences getJ2EEPreferences() {
		return new J2EEPreferences();
	}

	/** The J2EE preferences: a key's instance value, else its default. */
	public static class J2EEPreferences {
		public String getString(String key) {
			return Platform.getPreferencesService().getString(PLUGIN_ID, key, DEFAULTS.get(key), null);
		}
	}
}
