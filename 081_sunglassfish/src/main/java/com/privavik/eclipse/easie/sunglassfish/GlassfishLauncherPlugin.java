/*
 * Plugin entry point for the GlassFish launcher. Its constructor publishes the instance through a
 * static field and loads the configuration resource bundle. startup then creates and registers the
 * default Glassfish server.
 */
package com.privavik.eclipse.easie.sunglassfish;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class GlassfishLauncherPlugin extends SunLauncherPlugin {

	private static GlassfishLauncherPlugin plugin;

	public GlassfishLauncherPlugin() {
		super();
		// This is set before the bundle loads so that getInstance, and the static fields of
		// Glassfish that read resource strings through it, see this instance.
		plugin = this;
		try {
			//load resource bundle tied to each plugin
			setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.sunglassfish.configuration"));
			//check if the preferences need migration
			migratePreferencesToSubclassStoreIfNeeded( 
					plugin.getPluginPreferences(), getPluginPreferences() );
		} catch (MissingResourceException x) {
		}
	}

	public static SunLauncherPlugin getInstance() {
		return plugin;
	}

	@Override
	public void startup() throws CoreException {
		super.startup();
		Glassfish.getDefault();
	}

}
