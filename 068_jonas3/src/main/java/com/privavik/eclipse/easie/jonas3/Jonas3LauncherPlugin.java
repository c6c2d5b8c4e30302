/*
 * Launcher plugin for JOnAS 3. The constructor saves itself in a static field read by getInstance
 * and loads an optional configuration bundle; startup then registers the default server.
 */
package com.privavik.eclipse.easie.jonas3;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Jonas3LauncherPlugin extends JonasLauncherPlugin {
    private static Jonas3LauncherPlugin plugin;

	public Jonas3LauncherPlugin() {
		super();
		// This is set before anything else, since the static fields of Jonas3 read it.
		plugin = this; 
		try {
	        setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.jonas3.configuration"));
	    } catch (MissingResourceException ex) {
	        // the local resource bundle is optional
	    }
	}

	public static JonasLauncherPlugin getInstance() {
		return plugin;
	}

	public void startup() throws CoreException {
		super.startup();
		Jonas3.getDefault();
	}
}
