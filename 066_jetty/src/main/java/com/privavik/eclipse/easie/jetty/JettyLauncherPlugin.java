/*
 * Plug-in that holds the Jetty preferences and messages. It keeps its first instance in a static
 * for getInstance, loads the Jetty resource bundle, and starts itself at workbench startup.
 * isConfigured checks the Jetty home and JDK, and on success writes the JDK_HOME and LIBRARY_PATH
 * preferences that the launch arguments depend on. Message lookup falls back from a local bundle
 * to the inherited bundle and then to a default.
 */
package com.privavik.eclipse.easie.jetty;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

public class JettyLauncherPlugin extends EASIEPlugin
	implements IStartup 
{

	/**
	 * Set by the first constructed instance only; later instances leave it unchanged.
	 */
	private static JettyLauncherPlugin plugin;

	private ResourceBundle localResourceBundle;

	public JettyLauncherPlugin() {
		super();

		if (plugin == null) {
			plugin = this;
		}

		try {
			setResourceBundle(
				PropertyResourceBundle.getBundle(
					JettyConstant.PROPERTY_FILENAME_ROOT));
					
				// This sits inside the try, so a missing resource bundle also skips the migration.
				migratePreferencesToSubclassStoreIfNeeded(
					plugin.getPluginPreferences(), getPluginPreferences()); 					
		}
		catch (MissingResourceException ex) {
			log(
				"Can't find resource bundle '" 
					+ JettyConstant.PROPERTY_FILENAME_ROOT 
					+ "'. Exception: "
					+ ex);
		}
	}

	public String getResourceString(String key) {
		return getResourceString(key, key);
	}

	/**
	 * Lookup order is the local bundle (null unless setLocalResourceBundle was called), then the
	 * inherited bundle, then defaultValue. Because getResourceString(key) passes the key as the
	 * default, an unknown key comes back as itself.
	 */
	public String getResourceString(String key, String defaultValue) {
		String result = null;
		try {
			result =
				getLocalResourceBundle() != null
					? getLocalResourceBundle().getString(key)
					: null;
		} catch (MissingResourceException e) {
			// Not found. Nothing to do.
		}

		if (result == null) {
			result = getSuperResourceString(key, defaultValue);
		}

		return result != null ? result : defaultValue;
	}

	public String getSuperResourceString(String key, String defaultValue) {
		String result = defaultValue;

		try {
			result =
				getResourceBundle() != null
					? getResourceBundle().getString(key)
					: defaultValue;
		} catch (MissingResourceException e) {
			// Not found. Nothing to do.
		}

		return result;
	}

	protected ResourceBundle getLocalResourceBundle() {
		return localResourceBundle;
	}

	protected void setLocalResourceBundle(ResourceBundle theResourceBundle) {
		localResourceBundle = theResourceBundle;
	}

	/**
	 * Start-up failures are only printed, not rethrown.
	 */
	public void earlyStartup() {
		try {
			startup();
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null on success, otherwise a message to show; the same prompt message covers both an
	 * empty Jetty home and a path that is not a directory.
	 */
	public String isConfigured() {		
	    IPreferenceStore prefs = getPreferenceStore();
	    
        String jettyHome = prefs.getString(JettyConstant.JETTY_HOME_KEY );
        String jdkName = ServerPreferencesUtils.getJDKInstallationName( prefs );
	    
		if (jettyHome == null || jettyHome.length() == 0)
			return getResourceString( JettyConstant.TOMCAT_HOME_PROMPT_KEY );

		File homePath = new File(jettyHome);
		if (!homePath.isDirectory())
			return getResourceString( JettyConstant.TOMCAT_HOME_PROMPT_KEY );
		// Creates JETTY_HOME/logs if it is absent, as a side effect of every check that gets this
		// far.
		File logDir = new File(jettyHome, "logs");
		if (!logDir.exists())
			logDir.mkdir();
		String errorKey = super.isConfigured();
		if (errorKey != null)
			return errorKey;
		// Written only after all checks pass, because the startup and shutdown classpaths resolve
		// JDK_HOME.
		getPreferenceStore().setValue(
			JettyConstant.JDK_HOME_KEY,
			JavaVMUtility.getVMInstallLocation( jdkName ).getAbsolutePath());
		
		buildJavaLibraryPath();		
		return null; // success
	}

	/**
	 * Builds one quoted path list: the JDK bin directory first, then each OPT_LIBRARYPATH1 entry
	 * with its own quotes removed so that only the outer pair remains. With a JDK at /opt/jdk and
	 * one entry /usr/lib/x on Unix, LIBRARY_PATH becomes "/opt/jdk/bin:/usr/lib/x", quotes
	 * included.
	 */
	private void buildJavaLibraryPath() {
		IPreferenceStore prefs = getPreferenceStore();

		StringBuffer libraryPath = new StringBuffer( 128 );
		libraryPath.append( '"' );

		libraryPath.append( 
			JavaVMUtility.getVMInstallLocation( 
				ServerPreferencesUtils.getJDKInstallationName( prefs ) ).getAbsolutePath() );
		libraryPath.append( File.separator );
		libraryPath.append( "bin" );

		String optValue =
			prefs.getString( "OPT_LIBRARYPATH1" );

		if ( optValue != null && optValue.trim().length() > 0 ){
			ParameterizedArgument[] optLibs = new ParameterizedArgument[]{
				new ParameterizedArgument( null, "OPT_LIBRARYPATH1", 1, true )				
			};
				
			String[] optEntries = ParameterizedArgument.convertToStringArray(
				optLibs, prefs );
			
			for ( int i = 0; i < optEntries.length; i++ ){
				libraryPath.append( File.pathSeparator );
				libraryPath.append( optEntries[ i ].replaceAll( "\"", "" ) );				
			}
		}
	
		libraryPath.append( '"' );
		prefs.setValue( "LIBRARY_PATH", libraryPath.toString() );
	}

	public static JettyLauncherPlugin getInstance() {
		return plugin;
	}	
}
