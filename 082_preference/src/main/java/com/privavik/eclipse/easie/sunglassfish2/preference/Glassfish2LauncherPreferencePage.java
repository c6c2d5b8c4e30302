package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sunglassfish2.Glassfish2;
import com.privavik.eclipse.easie.sunglassfish2.Glassfish2LauncherPlugin;

public class Glassfish2LauncherPreferencePage extends SunLauncherPreferencePage {

	/**
	 * Supplies the Glassfish2 launcher plugin wherever the inherited page asks for a
	 * SunLauncherPlugin.
	 */
	@Override
	protected SunLauncherPlugin getPlugin() {
		return Glassfish2LauncherPlugin.getInstance();
	}

	/**
	 * The server is always Glassfish2.getDefault(), as on the other pages.
	 */
	@Override
	protected IAppServer getServer() {
		return Glassfish2.getDefault();
	}

}
