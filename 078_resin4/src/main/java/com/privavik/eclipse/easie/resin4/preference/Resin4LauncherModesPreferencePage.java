/*
 * Launch-modes preference page that binds the Resin modes page to the Resin 4 plugin's store and
 * to the registered default Resin 4 server.
 */
package com.privavik.eclipse.easie.resin4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;
import com.privavik.eclipse.easie.resin.preference.ResinLauncherModesPreferencePage;
import com.privavik.eclipse.easie.resin4.Resin4;
import com.privavik.eclipse.easie.resin4.Resin4LauncherPlugin;

public class Resin4LauncherModesPreferencePage extends ResinLauncherModesPreferencePage {
	protected void initPreferenceStore() {
		setPreferenceStore( getPlugin().getPreferenceStore() );
	}

	protected ResinLauncherPlugin getPlugin() {
		return Resin4LauncherPlugin.getInstance();
	}
	
	protected IAppServer getServer() {
		// Resin4.getDefault registers the instance if that has not happened yet, so looking up its
		// id here finds a server even before the plugin has started.
		return EASIECore.getDefault().getServer( Resin4.getDefault().getId() );
	}
}
