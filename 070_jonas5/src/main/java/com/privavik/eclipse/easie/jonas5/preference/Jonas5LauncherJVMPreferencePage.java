/*
 * JVM preference page for JOnAS 5 that reuses the shared JOnAS page and supplies only the JOnAS 5
 * plugin, so settings are read from and written to that plugin's preference store.
 */
package com.privavik.eclipse.easie.jonas5.preference;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jonas5.Jonas5LauncherPlugin;

public class Jonas5LauncherJVMPreferencePage extends JonasLauncherJVMPreferencePage {

	/**
	 * Default constructor
	 */
	public Jonas5LauncherJVMPreferencePage() {
		super();
	}

	public JonasLauncherPlugin getPlugin()
	{
		return Jonas5LauncherPlugin.getInstance();
	}
	
	protected void initPreferenceStore()
	{
		setPreferenceStore(Jonas5LauncherPlugin.getInstance().getPreferenceStore());
	}
}
