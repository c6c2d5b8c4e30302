/*
 * Fits the Sun launcher JVM preference page to GlassFish 3 through two overrides. Both the plugin
 * the base page consults and the store it edits come from the GlassFish 3 launcher plugin
 * singleton.
 */
package com.privavik.eclipse.easie.sunglassfish3.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3LauncherPlugin;

public class Glassfish3LauncherJVMPreferencePage extends SunLauncherJVMPreferencePage {
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage#getPlugin()
	 */
	public SunLauncherPlugin getPlugin () {
		return Glassfish3LauncherPlugin.getInstance();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage#initPreferenceStore()
	 */
	protected void initPreferenceStore() {
		// Takes the store from the same singleton that getPlugin returns, so the page's plugin and
		// store always match.
		setPreferenceStore(Glassfish3LauncherPlugin.getInstance().getPreferenceStore());
	}
}
