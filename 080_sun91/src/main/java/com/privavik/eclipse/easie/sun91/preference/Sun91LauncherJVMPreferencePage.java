/*
 * Points the inherited Sun JVM preference page at the Sun91 launcher plugin, both for its
 * preference store and for the plugin object the base class asks for.
 */
package com.privavik.eclipse.easie.sun91.preference;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.preference.SunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.sun91.Sun91LauncherPlugin;

/**
 * The preference page for Sun 
 *
 */
public class Sun91LauncherJVMPreferencePage extends
		SunLauncherJVMPreferencePage {

	public Sun91LauncherJVMPreferencePage() {
		super();
	}

	@Override
	protected void initPreferenceStore() {
		// Reads the store straight from the Sun91 plugin singleton, not through getPlugin.
		setPreferenceStore( Sun91LauncherPlugin.getInstance().getPreferenceStore() );
	}

	@Override
	public SunLauncherPlugin getPlugin() {
		return Sun91LauncherPlugin.getInstance();
	}
}
