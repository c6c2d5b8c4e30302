/*
 * Main launcher preference page for JOnAS 5, wired to the JOnAS 5 plugin's preference store and to
 * its default server.
 */
package com.privavik.eclipse.easie.jonas5.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherPreferencePage;
import com.privavik.eclipse.easie.jonas5.Jonas5;
import com.privavik.eclipse.easie.jonas5.Jonas5LauncherPlugin;

public class Jonas5LauncherPreferencePage extends JonasLauncherPreferencePage {

	/**
	 * Default constructor. 
	 */
	public Jonas5LauncherPreferencePage() {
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
		// getDefault() registers the Jonas5 instance with EASIECore on first use, so looking it up
		// by that id afterwards returns the registered server.
		return EASIECore.getDefault().getServer(Jonas5.getDefault().getId());
	}
	
}
