/*
 * Fills the three hooks of the Sun modes preference page, so that its preference store, its plugin
 * and its server all come from Sun91.
 */
package com.privavik.eclipse.easie.sun91.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sun91.Sun91;
import com.privavik.eclipse.easie.sun91.Sun91LauncherPlugin;

public class Sun91LauncherModesPreferencePage extends SunLauncherModesPreferencePage {

	@Override
	protected void initPreferenceStore() {
		// Goes through getPlugin, so the store always follows whichever plugin that method
		// returns.
		setPreferenceStore( getPlugin().getPreferenceStore() );
	}

	@Override
	protected SunLauncherPlugin getPlugin() {
		return Sun91LauncherPlugin.getInstance();
	}

	@Override
	protected IAppServer getServer() {
		// Looks the server up by the Sun91 id in the core registry on every call; nothing is
		// cached here.
		return EASIECore.getDefault().getServer( Sun91.getDefault().getId() );
	}

}
