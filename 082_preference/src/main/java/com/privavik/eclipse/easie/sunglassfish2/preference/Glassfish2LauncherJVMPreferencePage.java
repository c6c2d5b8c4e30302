package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;

public class Glassfish2LauncherJVMPreferencePage extends SunLauncherJVMPreferencePage {

	/**
	 * Ties the inherited Sun JVM page to the GlassFish default server instance.
	 */
	@Override
	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}
	
}
