/*
 * Acts as the GlassFish 3 plugin singleton: its constructor publishes itself in a static field and
 * loads the plugin's message bundle. On startup it creates and registers the default server.
 */
package com.privavik.eclipse.easie.sunglassfish3;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Glassfish3LauncherPlugin extends SunLauncherPlugin {

	private static Glassfish3LauncherPlugin plugin;

	/**
	 * The constructor.
	 */
	public Glassfish3LauncherPlugin() {
		super();
		// This must be set before Glassfish3Prelude loads, because the Prelude's static fields
		// read resource strings through getInstance.
		plugin = this;
		try {
			setLocalResourceBundle(PropertyResourceBundle
					.getBundle("com.privavik.eclipse.easie.sunglassfish3.messages"));
			// Sits in the same try block, so a missing bundle skips the preference migration as
			// well.
			migratePreferencesToSubclassStoreIfNeeded(plugin
					.getPluginPreferences(), getPluginPreferences());
		} catch (MissingResourceException e) {
			// do nothing
		}
	}

	public static SunLauncherPlugin getInstance() {
		return plugin;
	}

	public void startup() throws CoreException {
		super.startup();
		// Creates the default server and registers it with EASIECore the first time this runs.
		Glassfish3Prelude.getDefault();
	}

}
