/*
 * Jonas3 launcher plugin: records itself as the static instance, loads its local configuration
 * bundle, and registers the default Jonas3 server at startup.
 */
package com.privavik.eclipse.easie.jonas3;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

public class Jonas3LauncherPlugin extends JonasLauncherPlugin 
{
	private static Jonas3LauncherPlugin plugin;
	
	public Jonas3LauncherPlugin()
	{
		super();
		// Set before Jonas3 is touched, because Jonas3's static fields read getInstance() when the
		// class initializes.
		plugin = this;
		
		try
		{
			setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.jonas3.configuration"));
		}
		catch (MissingResourceException mre)
		{
		}
	}

	public static JonasLauncherPlugin getInstance()
	{
		return plugin;
	}
	
	public void startup() throws CoreException
	{
		super.startup();
		Jonas3.getDefault(); //register
	}   
}
