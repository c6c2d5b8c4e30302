/*
 * Launch-mode preference page for Tomcat 4. It keeps its settings in the Tomcat 4 plugin's store
 * and works against the server registered with the EASIE core.
 */
package com.privavik.eclipse.easie.tomcat4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherModesPreferencePage;
import com.privavik.eclipse.easie.tomcat4.Tomcat4;
import com.privavik.eclipse.easie.tomcat4.Tomcat4LauncherPlugin;

/**
 * Tomcat 4 launch preferences page
 * 
 */
public class Tomcat4LauncherModesPreferencePage extends TomcatLauncherModesPreferencePage {

	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected TomcatLauncherPlugin getPlugin() {
		return Tomcat4LauncherPlugin.getInstance();
	}

	/**
	 * getDefault creates and registers the instance if needed, so the id lookup runs after
	 * registration.
	 */
	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer(Tomcat4.getDefault().getId());
	}
}
