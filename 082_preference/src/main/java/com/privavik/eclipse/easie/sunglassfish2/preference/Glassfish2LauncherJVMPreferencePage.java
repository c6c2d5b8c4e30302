package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sunglassfish2.Glassfish2;

public class Glassfish2LauncherJVMPreferencePage extends SunLauncherJVMPreferencePage {

	/**
	 * Ties the inherited Sun JVM page to the Glassfish2 default server instance.
	 */
	@Override
	protected IAppServer getServer() {
		return Glassfish2.getDefault();
	}
	
}
