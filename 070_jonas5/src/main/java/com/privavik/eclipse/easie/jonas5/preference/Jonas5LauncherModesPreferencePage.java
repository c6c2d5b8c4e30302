/*
 * Launch modes page for JOnAS 5 that takes its preference store from getPlugin and resolves its
 * server through EASIECore.
 */
package com.privavik.eclipse.easie.jonas5.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherModesPreferencePage;
import com.privavik.eclipse.easie.jonas5.Jonas5;
import com.privavik.eclipse.easie.jonas5.Jonas5LauncherPlugin;

public class Jonas5LauncherModesPreferencePage extends JonasLauncherModesPreferencePage {

	/**
	 * Default constructor
	 */
	public Jonas5LauncherModesPreferencePage() {
		super();
	}

	protected void initPreferenceStore()
	{
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected JonasLauncherPlugin getPlugin()
	{
		return Jonas5LauncherPlugin.getInstance();
	}

	protected IAppServer getServer()
	{
		// Jonas5.getDefault() creates and registers the default instance if that has not happened
		// yet, so the lookup by its id finds a registered server.
		return EASIECore.getDefault().getServer(Jonas5.getDefault().getId());
	}
}
