package com.privavik.eclipse.easie.tomcat5;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.tomcat.Tomcat;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

/**
 * Class that contains details specific to the Tomcat 5 server on a local machine
 */
public class Tomcat5 extends Tomcat
{
	/**
	 * These lookups run when the class is first loaded and call through
	 * Tomcat5LauncherPlugin.getInstance(), so Tomcat5 must not be touched before the plugin
	 * constructor has assigned the shared instance; otherwise class initialization fails on null.
	 */
	static private String TYPE_NAME = Tomcat5LauncherPlugin.getInstance().getResourceString( "Tomcat5_server_typename" ); //$NON-NLS-1$
	static private String DEFAULT_INST_ID = Tomcat5LauncherPlugin.getInstance().getResourceString( "Tomcat5_server_defaultinstanceid" ); //$NON-NLS-1$
	static private String DEFAULT_INST_NAME = Tomcat5LauncherPlugin.getInstance().getResourceString( "Tomcat5_server_defaultinstancename" ); //$NON-NLS-1$
	static private Tomcat5 defaultInstance = null;
	
	public static Tomcat5 getDefault(  )
	{
		// The first call creates the default server and registers it with EASIECore. Later calls
		// return that same object without registering it again.
		if( defaultInstance == null )
		{
			defaultInstance = new Tomcat5( Tomcat5LauncherPlugin.getInstance() );
			EASIECore.getDefault().registerServer( defaultInstance );
		}
		
		return defaultInstance;
	}
	
	/**
	 * Standard constructor for the class
	 * 
	 * @param thePlugin	Reference to the plugin for the environment
	 */
	private final TomcatLauncherPlugin plugin;

	public Tomcat5( TomcatLauncherPlugin thePlugin )
	{
		plugin = thePlugin;
	}

	public PrivavikPlugin getLauncherPlugin(  )
	{
		return plugin;
	}

	public String getTypeName(  )
	{
		return TYPE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.core.IAppServer#getId()
	 */
	public String getId(  )
	{
		// Every Tomcat5 instance, not only the default one, reports the same id and name.
		return DEFAULT_INST_ID;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.core.IAppServer#getName()
	 */
	public String getName(  )
	{
		return DEFAULT_INST_NAME;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.easie.core.IAppServer#getPreferenceRoot()
	 */
	public String getPreferenceRoot(  )
	{
		return "com.privavik.eclipse.easie.tomcat5.preferencepage"; //$NON-NLS-1$
	}
}
