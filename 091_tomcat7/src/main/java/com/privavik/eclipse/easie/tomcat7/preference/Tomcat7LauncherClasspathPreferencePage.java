/*
 * Classpath preference page bound to the shared Tomcat7 server, which getServer creates and
 * registers on first use.
 */
package com.privavik.eclipse.easie.tomcat7.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.tomcat7.Tomcat7;

public class Tomcat7LauncherClasspathPreferencePage extends
		LauncherClasspathPreferencePage {

	@Override
	protected IAppServer getServer() {
		return Tomcat7.getDefault();
	}

}
