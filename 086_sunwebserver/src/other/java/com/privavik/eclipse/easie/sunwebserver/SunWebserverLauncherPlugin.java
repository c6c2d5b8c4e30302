/*
 * Provides the Sun Webserver launcher plug-in singleton and its two-level message lookup. The
 * constructor records the first instance for getInstance and installs the bundle named by
 * PROPERTY_FILENAME_ROOT. getResourceString then tries the local bundle, falls back to the
 * inherited bundle, and finally returns a default. At early startup the plug-in also creates the
 * Sun Webserver 7 server.
 */
package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sunwebserver7.SunWebserver7;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPluginDescriptor;

public class SunWebserverLauncherPlugin extends SunLauncherPlugin
{
	private static SunWebserverLauncherPlugin plugin;

	private ResourceBundle localResourceBundle;

	public SunWebserverLauncherPlugin(IPluginDescriptor theDescriptor)
	{
		super(theDescriptor);

		// Only the first instance is kept; later constructions leave the static reference
		// unchanged.
		if ( plugin == null )
		{
			plugin = this;
		}
		try
		{
			setResourceBundle(PropertyResourceBundle
					.getBundle(SunWebserverConstant.PROPERTY_FILENAME_ROOT));
			// If the bundle cannot be found, getBundle throws before this line, so the preference
			// migration is skipped and only the log entry remains.
			migratePreferencesToSubclassStoreIfNeeded(plugin
					.getPluginPreferences(), getPluginPreferences());
		}
		catch (MissingResourceException ex)
		{
			log("Can't find resource bundle '"
					+ SunWebserverConstant.PROPERTY_FILENAME_ROOT
					+ "'. Exception: " + ex);
		}
	}

	@Override
	public String getResourceString(String theKey)
	{
		// Using the key as its own default means a missing entry returns the key text itself, e.g.
		// "prompt.sunwebserverhome".
		return getResourceString(theKey, theKey);
	}

	public String getResourceString(String theKey, String theDefaultValue)
	{
		/* Attempt to load the key from the localized resource bundle */
		String result = null;

		try
		{
			result = getLocalResourceBundle() != null ? getLocalResourceBundle()
					.getString(theKey)
					: null;
		}
		catch (MissingResourceException e)
		{

		}

		/*
		 * If we could not find the key in the local resource bundle, attempt to
		 * find it in the superclass resource bundle.
		 */
		if (result == null)
		{
			result = getSuperResourceString(theKey, theDefaultValue);
		}

		return result != null ? result : theDefaultValue;
	}

	public String getSuperResourceString(String theKey, String theDefaultValue)
	{
		// Starting at the default means a null bundle or a MissingResourceException both yield the
		// default unchanged.
		String result = theDefaultValue;

		try
		{
			result = getResourceBundle() != null ? getResourceBundle()
					.getString(theKey) : theDefaultValue;
		}
		catch (MissingResourceException e)
		{

		}

		return result;
	}

	protected ResourceBundle getLocalResourceBundle()
	{
		return localResourceBundle;
	}

	protected void setLocalResourceBundle(ResourceBundle theResourceBundle)
	{
		localResourceBundle = theResourceBundle;
	}

	public static SunWebserverLauncherPlugin getInstance()
	{
		return plugin;
	}
	
	/**
	 * Force instantiation of the Sun Webserver 7 server.
	 */
	@Override
	public void earlyStartup() {
		super.earlyStartup();
		SunWebserver7.getDefault();
	}

	public static SunLauncherPlugin getSunLauncherInstance()
	{
		return getInstance();
	}
}
