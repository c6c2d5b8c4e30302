/*
 * Fits the general Sun launcher preference page to GlassFish 3. It edits the GlassFish 3 launcher
 * plugin's store and works on the server the core holds under the GlassFish 3 prelude's id.
 */
package com.privavik.eclipse.easie.sunglassfish3.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3LauncherPlugin;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3Prelude;

public class Glassfish3LauncherPreferencePage extends SunLauncherPreferencePage {

	/**
	 * Only calls the base constructor; unlike the classpath page, it sets no store here, and the
	 * store comes from the initPreferenceStore override instead.
	 */
	public Glassfish3LauncherPreferencePage() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage#initPreferenceStore()
	 */
	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage#getPlugin()
	 */
	protected SunLauncherPlugin getPlugin() {
		return Glassfish3LauncherPlugin.getInstance();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.sun.preference.SunLauncherPreferencePage#getServer()
	 */
	protected IAppServer getServer() {
		// Uses the same id lookup as the modes page, so both pages act on one server entry.
		return EASIECore.getDefault().getServer(Glassfish3Prelude.getDefault().getId());
	}
}
