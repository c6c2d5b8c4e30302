/*
 * Launch-modes preference page for the Jetty 4 launcher. It ties the shared base page to the Jetty
 * 4 plugin and its preference store, and to the registered Jetty 4 server.
 */
package com.privavik.eclipse.easie.jetty4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherModesPreferencePage;
import com.privavik.eclipse.easie.jetty4.Jetty4;
import com.privavik.eclipse.easie.jetty4.Jetty4LauncherPlugin;

public class Jetty4LauncherModesPreferencePage extends
		JettyLauncherModesPreferencePage {

	/**
	 * Looks up the server by the default instance's id, and getDefault first creates and registers
	 * that instance if it does not exist yet.
	 */
	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer(Jetty4.getDefault().getId());
	}

	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected JettyLauncherPlugin getPlugin() {
		return Jetty4LauncherPlugin.getInstance();
	}

}
