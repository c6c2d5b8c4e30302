/*
 * Adapts the Sun launcher JVM preference page to Glassfish; its one override, getServer, returns
 * Glassfish.getDefault().
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;

public class GlassfishLauncherJVMPreferencePage extends SunLauncherJVMPreferencePage {

	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}

}
