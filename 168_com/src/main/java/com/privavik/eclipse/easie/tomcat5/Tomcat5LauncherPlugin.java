package com.privavik.eclipse.easie.tomcat5;

import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * Class that implements the EASIE-Tomcat5 Launcher plugin.
 */
public class Tomcat5LauncherPlugin extends TomcatLauncherPlugin
{
	// reference to the global plugin instance
	static private Tomcat5LauncherPlugin plugin;

	/**
	 * The constructor.
	 * 
	 * @param theDescriptor	The descriptor for the plugin
	 */
	public Tomcat5LauncherPlugin()
	{
		super();
		// Assigned before anything else here so that getInstance() is non-null for everything
		// reached from this point on, including Tomcat5's static lookups.
		plugin = this;
		
		// A missing bundle is ignored, which also skips the preference migration below.
		try
		{
			// save a reference to the custom resource bundle
			setLocalResourceBundle( PropertyResourceBundle.getBundle( "com.privavik.eclipse.easie.tomcat5.configuration" ) ); //$NON-NLS-1$
			migratePreferencesToSubclassStoreIfNeeded( plugin.getPluginPreferences(), getPluginPreferences() );
		}
		catch( MissingResourceException x )
		{
			; // ignored
		}
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return	The shared plugin instance
	 */
	public static TomcatLauncherPlugin getInstance(  )
	{
		// Null until the plugin constructor has run.
		return plugin;
	}

	/**
	 * Performs initialization processing when the plugin is started by the platform
	 */
	public void startup(  )throws CoreException
	{
		// Runs after the constructor has set the shared instance, so Tomcat5's static strings can
		// resolve.
		super.startup(  );
		
		// create the default server instance on startup
		Tomcat5.getDefault();
	}
}
