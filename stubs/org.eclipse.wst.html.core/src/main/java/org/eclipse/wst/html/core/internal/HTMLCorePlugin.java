// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the HTML core plug-in, here its preferences
// (tagNameCase, attrNameCase, ...) read from the instance scope of org.eclipse.wst.html.core.
package org.eclipse.wst.html.core.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class HTMLCorePlugin {

	private static final String PLUGIN_ID = "org.eclipse.wst.html.core"; //$NON-NLS-1$

	private static final HTMLCorePlugin INSTANCE = new HTMLCorePlugin();

	public static HTMLCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * The HTML preferences as they are set now; a key that is not set reads as its type's default
	 * (all of them without a running platform, which has no instance preferences).
	 */
	@SuppressWarnings("deprecation")
	public Preferences getPluginPreferences() {
		Preferences preferences = new Preferences();
		if (!Platform.isRunning())
			return preferences;
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
		try {
			for (String key : node.keys())
				preferences.setValue(key, node.get(key, "")); //$NON-NLS-1$
		} catch (BackingStoreException e) {
			// unreadable preferences: the defaults stand
		}
		return preferences;
	}
}
