package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;

public class Glassfish2LauncherModesPreferencePage extends SunLauncherModesPreferencePage {

	/**
	 * Ties the inherited Sun launch modes page to the GlassFish default server.
	 */
	@Override
	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}
	
}
