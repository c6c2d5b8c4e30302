/*
 * Adapts the Sun launcher preference page to Glassfish with two overrides: getPlugin returns
 * GlassfishLauncherPlugin.getInstance() and getServer returns Glassfish.getDefault().
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;
import com.privavik.eclipse.easie.sunglassfish.GlassfishLauncherPlugin;

public class GlassfishLauncherPreferencePage extends SunLauncherPreferencePage {

	/**
	 * The declared SunLauncherPlugin return type means GlassfishLauncherPlugin's instance must be
	 * assignable to it.
	 */
	protected SunLauncherPlugin getPlugin() {
		return GlassfishLauncherPlugin.getInstance();
	}

	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}
}
