package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;
import com.privavik.eclipse.easie.sunglassfish.GlassfishLauncherPlugin;

public class Glassfish2LauncherPreferencePage extends SunLauncherPreferencePage {

	/**
	 * Supplies the GlassFish launcher plugin wherever the inherited page asks for a
	 * SunLauncherPlugin.
	 */
	@Override
	protected SunLauncherPlugin getPlugin() {
		return GlassfishLauncherPlugin.getInstance();
	}

	/**
	 * The server is always Glassfish.getDefault(), as on the other pages.
	 */
	@Override
	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}

}
