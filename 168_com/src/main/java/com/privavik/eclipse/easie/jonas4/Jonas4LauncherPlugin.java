/*
 * Keeps a static reference to the plugin object the runtime constructs and loads its configuration
 * resource bundle; on startup it creates the default Jonas4 server so it gets registered.
 */
package com.privavik.eclipse.easie.jonas4;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Jonas4LauncherPlugin extends JonasLauncherPlugin {

	private static Jonas4LauncherPlugin plugin;

	public Jonas4LauncherPlugin() {
		super();
		plugin = this;
		try {
			setLocalResourceBundle(PropertyResourceBundle
					.getBundle("com.privavik.eclipse.easie.jonas4.configuration"));
		} catch (java.util.MissingResourceException e) {

		}
	}

	/**
	 * Returns null until the constructor has run.
	 */
	public static JonasLauncherPlugin getInstance() {
		return plugin;
	}
	
	public void startup() throws CoreException {
		super.startup();
		// force initialization so instance can be contributed to EASIE
		Jonas4.getDefault();
	}

}
