/*
 * Fits the Sun launcher modes preference page to GlassFish 3 through three overrides. getPlugin
 * supplies the GlassFish 3 launcher plugin, and initPreferenceStore takes that plugin's store.
 * getServer looks up the application server that the core holds under the GlassFish 3 prelude's
 * id.
 */
package com.privavik.eclipse.easie.sunglassfish3.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3LauncherPlugin;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3Prelude;

public class Glassfish3LauncherModesPreferencePage extends SunLauncherModesPreferencePage {

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage#initPreferenceStore()
	 */
	protected void initPreferenceStore() {
		// The store is reached through getPlugin, so a subclass that overrides getPlugin also
		// changes which store this page edits.
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage#getPlugin()
	 */
	protected SunLauncherPlugin getPlugin() {
		return Glassfish3LauncherPlugin.getInstance();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherModesPreferencePage#getServer()
	 */
	protected IAppServer getServer() {
		// Returns whatever the core lookup yields for that id, with no null check of its own.
		return EASIECore.getDefault().getServer(Glassfish3Prelude.getDefault().getId());
	}
}
