package com.privavik.eclipse.easie.jonas5;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * Launcher plugin for the JOnAS 5 server
 */
public class Jonas5LauncherPlugin extends JonasLauncherPlugin
{
	private static Jonas5LauncherPlugin plugin;
	/**
	 * Default constructor. 
	 */
	public Jonas5LauncherPlugin()
	{
		super();
		// getInstance() returns null until this assignment runs, and Jonas5's static fields read
		// it.
		plugin = this;
		
		// A missing configuration bundle is ignored; the plugin then runs without a local resource
		// bundle.
		try
		{
			setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.jonas5.configuration")); //$NON-NLS-1$
		}
		catch(MissingResourceException e)
		{
			//skip setting the local bundle
		}
	}
	
	/**
	 * Call this method to retrieve an instance of this class.  Don't use the constructor !
	 * @return Jonas5LauncherPlugin
	 */
	public static JonasLauncherPlugin getInstance()
	{
	    return plugin;
	}
	
	/**
	 * Startup also creates the default Jonas5 server and registers it with EASIECore.
	 */
	public void startup() throws CoreException
	{
		super.startup();
		
		//initialize the Jonas local server instance
		Jonas5.getDefault();
	}
}
