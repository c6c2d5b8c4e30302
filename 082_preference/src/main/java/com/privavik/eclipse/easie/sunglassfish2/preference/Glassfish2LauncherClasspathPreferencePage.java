/*
 * Points the inherited launcher classpath preference page at the GlassFish default server, the
 * same instance the JVM, modes and launcher pages in this package return.
 */
package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sunglassfish.Glassfish;

public class Glassfish2LauncherClasspathPreferencePage extends
		LauncherClasspathPreferencePage {

	@Override
	protected IAppServer getServer() {
		return Glassfish.getDefault();
	}

}
