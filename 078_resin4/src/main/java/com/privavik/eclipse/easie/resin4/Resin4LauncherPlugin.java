/*
 * Plugin class for the Resin 4 launcher, reached through the static getInstance. Construction
 * stores the instance and loads the messages bundle that Resin4 reads its names from. startup then
 * creates and registers the default Resin4 server.
 */
package com.privavik.eclipse.easie.resin4;

import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;

public class Resin4LauncherPlugin extends ResinLauncherPlugin {
	private static Resin4LauncherPlugin plugin;
	
	public Resin4LauncherPlugin() {
		super();
		// This must come before any use of Resin4 or the preference pages, because they all reach
		// this object through getInstance.
		plugin = this;
		try {
			setLocalResourceBundle( PropertyResourceBundle.getBundle( "com.privavik.eclipse.easie.resin4.messages" ) ); //$NON-NLS-1$ 
			migratePreferencesToSubclassStoreIfNeeded( plugin.getPluginPreferences(), getPluginPreferences() );
		}
		catch ( MissingResourceException e ) { }
	}
	
	/**
	 * Returns the superclass result unchanged. As a side effect, when RESIN_HOME is set, for
	 * example to /opt/resin, it creates /opt/resin/deploy if that folder is absent, making only
	 * that one level and ignoring whether it succeeds.
	 */
	public String isConfigured() {
		String error = super.isConfigured();
		IPreferenceStore prefs = getPreferenceStore();
		String resinHome = prefs.getString( "RESIN_HOME" );
		File deployDir = new File( resinHome, "deploy" );
		if ( resinHome.length() > 0 && !deployDir.exists() )
			deployDir.mkdir();
		return error;
	}
	
	public static ResinLauncherPlugin getInstance() {
		return plugin;
	}

	/**
	 * @throws CoreException 
	 * @see org.eclipse.core.runtime.Plugin#startup()
	 */
	public void startup() throws CoreException {
		super.startup();
		// Called after super.startup so that the default server is built and registered once the
		// plugin is up.
		Resin4.getDefault();
	}
}
