/*
 * Plug-in object for the Sun server launcher. It loads the Sun message bundle when it is
 * constructed, looks up prompt texts through a two-level bundle chain, and checks the Sun settings
 * held in its preference store. The configuration check returns the prompt text for the first
 * missing or invalid setting, or null once everything passes. Only in that success case does it
 * derive the JDK home and the endorsed, extension and native library paths and write them back to
 * the store for later launches. A static field keeps the first instance for global access.
 */
package com.privavik.eclipse.easie.sun;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

public class SunLauncherPlugin extends EASIEPlugin implements IStartup
{

	//-------------------------------------------------------------------------
	// Local Member Variables
	private static SunLauncherPlugin plugin = null;
	

	//-------------------------------------------------------------------------
	// Local Resource Variables
	private ResourceBundle localResourceBundle;


	//-------------------------------------------------------------------------
	// Public Functions
	public SunLauncherPlugin()
	{
		super();
		// Only the first instance constructed is kept for getInstance; later instances leave it in
		// place.
		if (plugin == null) {
			plugin = this;
		}

		// Load the propertiesResource and process
		try{
			// The bundle goes into the inherited bundle slot, which getSuperResourceString reads;
			// the local slot stays null unless setLocalResourceBundle is called. If loading fails,
			// the exception skips the migration step below and is only logged.
			setResourceBundle(PropertyResourceBundle.getBundle(SunConstant.PROPERTY_FILENAME_ROOT));			
			// The source is the preferences of the stored first instance, so for that first
			// instance the source and the target are the same object.
			migratePreferencesToSubclassStoreIfNeeded (plugin.getPluginPreferences(), getPluginPreferences());			

		}catch(MissingResourceException ex){
			log("Can't find resource bundle '" + SunConstant.PROPERTY_FILENAME_ROOT + "'."
							+ " Exception: " + ex);			
		}
	}



	public String getResourceString(String theKey)
	{
		// The key doubles as the default, so a key found in neither bundle comes back as itself,
		// e.g. "prompt.sunhome".
		return getResourceString(theKey, theKey);
	}
	
	
	
	/** Get the String resource for the particular key. */
	public String getResourceString(String theKey, String theDefaultValue)
	{
		String result = null;
		try{
			// The lookup order is the local bundle, then the inherited bundle, then the default; a
			// missing key raises MissingResourceException, which here just moves the lookup on to
			// the next level.
			result = getLocalResourceBundle() != null ? getLocalResourceBundle().getString(theKey) : null;
		}catch(MissingResourceException ex){
			result = null;
		}
		
		if (result == null) {
			result = getSuperResourceString(theKey, theDefaultValue);
		}
		
		return (result != null) ? result : theDefaultValue;
	}
	
	
	
	public String getSuperResourceString(String theKey, String theDefaultValue){
		String result = theDefaultValue;
		try{
			// A null inherited bundle and a missing key both yield theDefaultValue, so this method
			// never throws MissingResourceException.
			result = getResourceBundle() != null ? getResourceBundle().getString(theKey) : theDefaultValue;
		}catch(MissingResourceException ex){
			result = theDefaultValue;
		}
		
		return result;
	}
	
	
	//-------------------------------------------------------------------------
	// Protected Functions
	protected ResourceBundle getLocalResourceBundle()
	{
		return localResourceBundle;
	}

	
	
	protected void setLocalResourceBundle(ResourceBundle theResourceBundle)
	{
		localResourceBundle = theResourceBundle;
	}

	//-------------------------------------------------------------------------
	// IStartup Implementation
	public void earlyStartup()
	{
		try
		{
			// Startup failures are printed and swallowed, so a CoreException never leaves this
			// method.
			startup();
		} catch (CoreException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String isConfigured()
	{
		IPreferenceStore prefs = getPreferenceStore();
		String sunHome = prefs.getString( SunConstant.SUN_HOME_KEY );
		String sunBase = prefs.getString( SunConstant.SUN_CONFIG_KEY );
		String sunTemp = prefs.getString( SunConstant.SUN_DOMAIN_KEY );
		String sunServer = prefs.getString( SunConstant.SUN_SERVER_NAME_KEY );
		String sunDomain = prefs.getString( SunConstant.SUN_DOMAIN_NAME_KEY );
		String jdkName = prefs.getString( "JDK_INSTALLATION_NAME" );

		// The checks run in a fixed order and stop at the first failure, so at most one prompt is
		// returned; the three paths must name existing directories, while the two names need only
		// be non-empty.
		if (sunHome == null || sunHome.length() == 0 || new File(sunHome).isDirectory() == false)
		{
			return getResourceString( SunConstant.SUN_HOME_PROMPT_KEY );
		} else if (sunBase == null || sunBase.length() == 0 || new File(sunBase).isDirectory() == false )
		{
			return getResourceString( SunConstant.SUN_CONFIG_PROMPT_KEY );
		} else if (sunTemp == null || sunTemp.length() == 0 || new File(sunTemp).isDirectory() == false)
		{
			return getResourceString( SunConstant.SUN_DOMAIN_PROMPT_KEY );
		} else if (sunServer == null || sunServer.length() == 0)
		{
			return getResourceString( SunConstant.SUN_SERVER_NAME_PROMPT_KEY );
		} else if (sunDomain == null || sunDomain.length() == 0)
		{
			return getResourceString( SunConstant.SUN_DOMAIN_NAME_PROMPT_KEY );
		}

		// pass up the chain
		String value = super.isConfigured();
		// A non-null message from the core check is returned as is, and the derived paths below
		// are then left unchanged.
		if (value != null)
		{
			return value;
		}

		// set additional output paths
		getPreferenceStore().setValue( SunConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation( jdkName ).getAbsolutePath() );
		buildEndorsedDirs();
		buildExtDirs();
		buildJavaLibraryPath();

		// no error message
		return null;
	}
	
	private void buildExtDirs()
	{
		// Example with Unix separators: JDK_HOME /opt/jdk, SUN_DOMAIN /d and SUN_HOME /s give
		// "/opt/jdk/jre/lib/ext:/d/lib/ext:/s/javadb/lib", with the whole list inside one pair of
		// double quotes.
		String domainDir = getPreferenceStore().getString( "SUN_DOMAIN" );
		String jdkDir = getPreferenceStore().getString( "JDK_HOME" );
		String installDir = getPreferenceStore().getString( "SUN_HOME" );

		StringBuffer extPath = new StringBuffer(256);
		extPath.append('\"');
		extPath.append(jdkDir);
		extPath.append("/jre/lib/ext");
		extPath.append(File.pathSeparator);
		extPath.append( domainDir );
		extPath.append( "/lib/ext" );
		extPath.append(File.pathSeparator);
		extPath.append(installDir);
		extPath.append("/javadb/lib");
		extPath.append('\"');
		
		getPreferenceStore().setValue( SunConstant.EXT_DIRS_KEY, extPath.toString() );
	}

	private void buildJavaLibraryPath()
	{
		IPreferenceStore prefs = getPreferenceStore();
		StringBuffer libraryPath = new StringBuffer(128);
		libraryPath.append('\"');
		// The JDK location is resolved again from the installation name rather than read from
		// JDK_HOME, so this method does not depend on the order of the build calls.
		libraryPath.append( JavaVMUtility.getVMInstallLocation( prefs.getString( "JDK_INSTALLATION_NAME" ) ).getAbsolutePath() );
		libraryPath.append( File.separator );
		libraryPath.append("bin");
		libraryPath.append(File.pathSeparator);
		libraryPath.append( prefs.getString( "SUN_HOME" ) );
		libraryPath.append( File.separator );
		libraryPath.append("bin");
		libraryPath.append(File.pathSeparator);
		libraryPath.append( prefs.getString( "SUN_HOME" ) );
		libraryPath.append( File.separator );
		libraryPath.append( "lib" );
		
		// Entries from the optional library path preference are appended after the fixed JDK bin,
		// SUN_HOME/bin and SUN_HOME/lib entries; an empty or whitespace-only value adds nothing.
		String optValue = prefs.getString( "OPT_LIBRARYPATH1" );
		if ( optValue != null && optValue.trim().length() > 0 )
		{
			ParameterizedArgument[] optLibs = new ParameterizedArgument[] { new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true) };
			String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
			for ( int i = 0; i < optEntries.length; i++ )
			{
				libraryPath.append( File.pathSeparator );
				// Quotes are stripped from each entry, so the pair added at the start and end
				// stays the only one in the stored value.
				libraryPath.append( optEntries[i].replaceAll("\"", "") );
			}
		}
		
		libraryPath.append('\"');
		prefs.setValue( "LIBRARY_PATH", libraryPath.toString() );
	}

	private void buildEndorsedDirs()
	{
		String rootDir = getPreferenceStore().getString( "SUN_HOME" );

		StringBuffer endorsedPath = new StringBuffer(256);
		endorsedPath.append('\"');
		// The result is stored as one quoted path, e.g. SUN_HOME /s gives "/s/lib/endorsed" under
		// ENDORSED_DIRS.
		endorsedPath.append(rootDir);
		endorsedPath.append("/lib/endorsed");
		endorsedPath.append('\"');

		getPreferenceStore().setValue(SunConstant.ENDORSED_DIRS_KEY, endorsedPath.toString());
	}

	//-------------------------------------------------------------------------
	// Public Functions
	public static SunLauncherPlugin getInstance(){
		// Returns null until the first constructor call.
		return plugin;
	}



	
	
}
