package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sunglassfish2.Glassfish2;

public class Glassfish2LauncherModesPreferencePage extends SunLauncherModesPreferencePage {

	/**
	 * Ties the inherited Sun launch modes page to the Glassfish2 default server.
	 */
	@Override
	protected IAppServer getServer() {
		return Glassfish2.getDefault();
	}
	
}
