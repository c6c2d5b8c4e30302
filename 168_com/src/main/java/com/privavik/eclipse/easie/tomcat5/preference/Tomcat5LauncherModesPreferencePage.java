package com.privavik.eclipse.easie.tomcat5.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherModesPreferencePage;
import com.privavik.eclipse.easie.tomcat5.Tomcat5;
import com.privavik.eclipse.easie.tomcat5.Tomcat5LauncherPlugin;

/**
 * Class that allows the user to set which server instances are available for selection
 * for the functional modes of the EASIE plugin.
 */
public class Tomcat5LauncherModesPreferencePage extends TomcatLauncherModesPreferencePage
{
	/**
	 * Performs initialization processing for the preference page store
	 */
	protected void initPreferenceStore(  )
	{
		// The inherited page reads and stores modes in the Tomcat 5 plugin's preference store.
		setPreferenceStore( getPlugin().getPreferenceStore(  ) );
	}

	/**
	 * Returns a reference to the plugin associated with the preference page
	 * 
	 * @return	Reference to the preference plugin
	 */
	protected TomcatLauncherPlugin getPlugin(  )
	{
		return Tomcat5LauncherPlugin.getInstance(  );
	}

    protected IAppServer getServer(  )
    {
    	// getDefault() creates and registers the default server on first use, so this id lookup
    	// has an entry to find.
    	return EASIECore.getDefault().getServer( Tomcat5.getDefault().getId() );
    }
}
