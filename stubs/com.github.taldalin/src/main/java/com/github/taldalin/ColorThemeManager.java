// Stand-in for the outside editor color theme plug-in's theme manager (com.github.taldalin, served by no
// registry). The plug-in's theme engine is not rebuilt: applying a theme records it as the plug-in's
// chosen theme ("colorTheme" in its instance preferences), where the parts read it back.
package com.github.taldalin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class ColorThemeManager {

	public void applyTheme(String theme) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
		prefs.put("colorTheme", theme);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
