/*
 * Version 7 page that binds the abstract page to the shared launcher plugin's store and to the
 * registered SunWebserver7 server.
 */
package com.privavik.eclipse.easie.sunwebserver7.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin;
import com.privavik.eclipse.easie.sunwebserver.preference.SunWebserverLauncherPreferencePage;
import com.privavik.eclipse.easie.sunwebserver7.SunWebserver7;

public class SunWebserver7LauncherPreferencePage extends SunWebserverLauncherPreferencePage {

	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
	
	protected SunWebserverLauncherPlugin getPlugin() {
		return SunWebserverLauncherPlugin.getInstance();
	}

    protected IAppServer getServer() {
        // Calling getDefault first makes sure the server is created and registered before it is
        // looked up by its id.
        return EASIECore.getDefault().getServer(SunWebserver7.getDefault().getId());
    }

}
