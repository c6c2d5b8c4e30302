/*
 * Adapts the shared launcher classpath preference page to Glassfish by overriding getServer to
 * return Glassfish.getDefault().
 */
package com.privavik.eclipse.easie.sunglassfish.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;

public class GlassfishLauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}
}
