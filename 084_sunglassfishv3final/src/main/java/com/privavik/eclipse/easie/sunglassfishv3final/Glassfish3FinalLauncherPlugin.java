package com.privavik.eclipse.easie.sunglassfishv3final;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * Launcher plug-in of the final GlassFish v3 server: its preference store holds the server's
 * settings, its start-up registers the server with the launcher framework.
 */
public class Glassfish3FinalLauncherPlugin extends SunLauncherPlugin {

	private static Glassfish3FinalLauncherPlugin plugin;

	public Glassfish3FinalLauncherPlugin() {
		super();
		plugin = this;
		try {
			setLocalResourceBundle(PropertyResourceBundle
					.getBundle("com.privavik.eclipse.easie.sunglassfishv3final.messages"));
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
		Glassfish3Final.getDefault();
	}
}
