/*
 * Launch-modes settings page for the Glassfish 3 final launcher, built on the shared Glassfish 3
 * modes page. Its overrides bind it to this plugin's preference store and to the server registered
 * under Glassfish3Final's id.
 */
package com.privavik.eclipse.easie.sunglassfishv3final.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sunglassfish3.preference.Glassfish3LauncherModesPreferencePage;
import com.privavik.eclipse.easie.sunglassfishv3final.Glassfish3Final;
import com.privavik.eclipse.easie.sunglassfishv3final.Glassfish3FinalLauncherPlugin;

public class Glassfish3FinalLauncherModesPreferencePage extends Glassfish3LauncherModesPreferencePage {

	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected SunLauncherPlugin getPlugin() {
	    return Glassfish3FinalLauncherPlugin.getInstance();
    }

	/**
	 * Looks the server up by id on each call, so the page caches nothing.
	 */
	protected IAppServer getServer() {
	    return EASIECore.getDefault().getServer(Glassfish3Final.getDefault().getId());
	}
}
