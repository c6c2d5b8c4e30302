/*
 * Adapts the Sun launcher modes preference page to Glassfish by returning Glassfish.getDefault()
 * from getServer.
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;

public class GlassfishLauncherModesPreferencePage extends SunLauncherModesPreferencePage {

	/**
	 * Adds nothing beyond the implicit superclass constructor call.
	 */
	public GlassfishLauncherModesPreferencePage() {
	}

	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}
}
