package com.privavik.eclipse.easie.tomcat5.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat5.Tomcat5LauncherPlugin;

/**
 * Class that displays and handles the preferences for the classpath settings in the
 * Tomcat launcher.
 */
public class Tomcat5LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage
{
	/**
	 * Performs initialization processing of the preference store
	 */
	protected void initPreferenceStore(  )
	{
		// store the object reference of the Tomcat workbench preference store
		setPreferenceStore( getPlugin().getPreferenceStore()  );
	}
	
	/**
	 * Returns a reference to the Tomcat launcher plugin
	 * 
	 * @return	Reference to the plugin
	 */
	protected TomcatLauncherPlugin getPlugin(  )
	{
		// The inherited page works through this plugin, so its settings are read from and saved to
		// the Tomcat 5 plugin rather than another launcher plugin.
		return Tomcat5LauncherPlugin.getInstance();
	}

}
