/*
 * Plugin activator that keeps the first constructed instance in a static field, loads its resource
 * bundle and preference store, and on early startup creates and registers the default server.
 * WebsphereCE's static fields call getInstance, so construction must come before that class's
 * first use.
 */
package com.privavik.eclipse.easie.websphere.wasce;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

public class WebsphereLauncherPlugin extends EASIEPlugin implements IStartup {

	private static WebsphereLauncherPlugin plugin;
	
	//The constructor.
	public WebsphereLauncherPlugin() {
		super();
		if (plugin == null)
			plugin = this;
		
		try {
			setResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.websphere.wasce.configuration"));
		}
		catch (MissingResourceException ex) {
			log("Can't find resource bundle 'com.privavik.eclipse.easie.websphere.wasce.configuration'. Exception: " + ex);
		}
		getPreferenceStore();
	}

	/**
	 * Returns the shared instance.
	 */
	public static WebsphereLauncherPlugin getInstance() {
		return plugin;
	}
	
	public void earlyStartup() {
		try {
			startup();
			WebsphereCE.getDefault();			
		} catch ( CoreException ex ) {
			log(ex);
		}
	}

}
