package com.privavik.eclipse.easie.tomcat5.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherPreferencePage;
import com.privavik.eclipse.easie.tomcat5.Tomcat5;
import com.privavik.eclipse.easie.tomcat5.Tomcat5LauncherPlugin;

/**
 * Class that displays and handles the preference settings for the Tomcat 5
 * launcher page.
 */
public class Tomcat5LauncherPreferencePage extends TomcatLauncherPreferencePage
{
	/**
	 * Binds the inherited page to the Tomcat 5 plugin's preference store.
	 */
	protected void initPreferenceStore(  )
	{
		// store the object reference of the Tomcat workbench preference store
		setPreferenceStore( getPlugin().getPreferenceStore(  ) );
	}

	/**
	 * Returns a reference to the Tomcat launcher plugin
	 * 
	 * @return	Reference to the plugin
	 */
	protected TomcatLauncherPlugin getPlugin(  )
	{
		return Tomcat5LauncherPlugin.getInstance();
	}

    protected IAppServer getServer(  )
    {
    	// Looks up the server by the default instance's id. getDefault() registers that instance
    	// first if it does not exist yet.
    	return EASIECore.getDefault().getServer( Tomcat5.getDefault().getId() );
    }
}
