/*
 * JVM settings page for the Glassfish 3 final launcher. It keeps the shared Glassfish 3 JVM page
 * as it is and only supplies this plugin as its plugin and store source.
 */
package com.privavik.eclipse.easie.sunglassfishv3final.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sunglassfish3.preference.Glassfish3LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sunglassfishv3final.Glassfish3FinalLauncherPlugin;

public class Glassfish3FinalLauncherJVMPreferencePage extends
		Glassfish3LauncherJVMPreferencePage {

	public Glassfish3FinalLauncherJVMPreferencePage() {
		super();
	}

	public SunLauncherPlugin getPlugin() {
		return Glassfish3FinalLauncherPlugin.getInstance();
	}
	
	/**
	 * Uses the same plugin instance as getPlugin, so store reads and plugin lookups refer to one
	 * plugin.
	 */
	protected void initPreferenceStore() {
		setPreferenceStore(Glassfish3FinalLauncherPlugin.getInstance().getPreferenceStore());
	}

}
