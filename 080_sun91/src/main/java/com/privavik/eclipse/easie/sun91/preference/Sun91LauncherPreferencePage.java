/*
 * Adapts the general Sun launcher preference page to Sun91 by overriding its hooks for the
 * preference store, the plugin and the app server.
 */
package com.privavik.eclipse.easie.sun91.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sun91.Sun91;
import com.privavik.eclipse.easie.sun91.Sun91LauncherPlugin;

/**
 * The preference page for Sun 
 *
 */
public class Sun91LauncherPreferencePage extends SunLauncherPreferencePage {

	/**
	 * The constructor sets nothing; the store comes from initPreferenceStore below.
	 */
	public Sun91LauncherPreferencePage() {
	}

	@Override
	protected void initPreferenceStore() {
		// Uses getPlugin, so the store and the plugin stay the same Sun91 instance.
		setPreferenceStore( getPlugin().getPreferenceStore() );
	}

	@Override
	protected SunLauncherPlugin getPlugin() {
		return Sun91LauncherPlugin.getInstance();
	}

	@Override
	protected IAppServer getServer() {
		// Asks the core for the server registered under the Sun91 id, fresh on each call.
		return EASIECore.getDefault().getServer( Sun91.getDefault().getId() );
	}

}
