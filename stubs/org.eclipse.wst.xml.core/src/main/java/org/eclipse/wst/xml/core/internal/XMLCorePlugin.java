// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the XML core plug-in's preferences, here the
// encoding that new XML files are written in ("outputCodeset", UTF-8 unless set in the instance preferences).
package org.eclipse.wst.xml.core.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;

public class XMLCorePlugin {

	private static final String PLUGIN_ID = "org.eclipse.wst.xml.core"; //$NON-NLS-1$
	private static final String OUTPUT_CODESET = "outputCodeset"; //$NON-NLS-1$
	private static final XMLCorePlugin INSTANCE = new XMLCorePlugin();

	public static XMLCorePlugin getDefault() {
		return INSTANCE;
	}

	public Preferences getPluginPreferences() {
		Preferences preferences = new Preferences();
		preferences.setDefault(OUTPUT_CODESET, "UTF-8"); //$NON-NLS-1$
		String value = Platform.getPreferencesService().getString(PLUGIN_ID, OUTPUT_CODESET, null, null);
		if (value != null)
			preferences.setValue(OUTPUT_CODESET, value);
		return preferences;
	}
}
