/*
 * Ties the general launcher preference page to Sun81. The page's store comes from the Sun81
 * launcher plugin through getPlugin, and getServer fetches the core's server for the Sun81 id.
 */
package com.privavik.eclipse.easie.sun81.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sun81.Sun81;
import com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin;

public class Sun81LauncherPreferencePage 
	extends SunLauncherPreferencePage {
	public Sun81LauncherPreferencePage() {
		super();
	}
	
	protected void initPreferenceStore() {
		// Goes through getPlugin, so the store follows whichever plugin that method returns.
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
	
	protected SunLauncherPlugin getPlugin() {
		return Sun81LauncherPlugin.getInstance();
	}
	
    protected IAppServer getServer() {
        // Queries the core on every call rather than caching the server.
        return EASIECore.getDefault().getServer(Sun81.getDefault().getId());
    }
}
