package com.privavik.eclipse.easie.jrun4;

import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * The main plugin class to be used in the desktop.
 */
public class JRun4LauncherPlugin extends JRunLauncherPlugin
{
	// The shared instance.
	private static JRun4LauncherPlugin plugin;

	/**
	 * The constructor.
	 */
	public JRun4LauncherPlugin()
	{
		super();
		// Set before the bundle lookup, so getInstance returns this object from here on and null
		// before any instance is built.
		plugin = this;
		try
		{
			// If the configuration bundle is missing, the exception is ignored and no local bundle
			// is set.
			setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.jrun4.configuration"));
		}
		catch (MissingResourceException mre)
		{
		}
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#startup()
	 */
	public void startup() throws CoreException
	{
		super.startup();
		
		// make sure the default JRun4 instance is created
		JRun4.getDefault();
	}

	/**
	 * Returns the shared instance.
	 */
	public static JRunLauncherPlugin getInstance()
	{
		return plugin;
	}
}
