/*
 * Points the inherited Sun launcher JVM preference page at the Glassfish launcher plugin and at
 * that plugin's preference store.
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.GlassfishLauncherPlugin;

public class GlassfishLauncherJVMPreferencePage extends SunLauncherJVMPreferencePage {

	@Override
	public SunLauncherPlugin getPlugin() {
		return GlassfishLauncherPlugin.getInstance();
	}

	@Override
	protected void initPreferenceStore() {
		// Fetches the plugin directly instead of calling getPlugin, so changing getPlugin alone
		// would leave this store unchanged.
		setPreferenceStore(GlassfishLauncherPlugin.getInstance().getPreferenceStore());	
	}
}
