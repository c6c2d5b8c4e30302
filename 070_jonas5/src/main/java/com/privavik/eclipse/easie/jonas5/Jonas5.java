package com.privavik.eclipse.easie.jonas5;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jonas.Jonas;
import com.privavik.eclipse.easie.jonas.JonasManager;

/**
 * Instance of JOnAS 5 application server.  This class implements a local Easie application server
 * object that knows how to manage the local install JOnAS 5 server.
 * @see IAppServer
 */
public class Jonas5 extends Jonas {

    //identifies this specific version of JOnAS
	private static String TYPE_NAME = Jonas5LauncherPlugin.getInstance().getResourceString("Jonas5_server_typename"); //$NON-NLS-1$
	/**
	 * These static fields call Jonas5LauncherPlugin.getInstance() when the class loads. The plugin
	 * must therefore be constructed before Jonas5 is first touched, or getInstance() returns null
	 * and class initialisation fails.
	 */
	private static String DEFAULT_INST_ID = Jonas5LauncherPlugin.getInstance().getResourceString("Jonas5_server_defaultinstanceid"); //$NON-NLS-1$
	private static String DEFAULT_INST_NAME = Jonas5LauncherPlugin.getInstance().getResourceString("Jonas5_server_defaultinstancename"); //$NON-NLS-1$
	private static Jonas5 defaultInstance;

	//singleton accessor
	public static Jonas5 getDefault()
	{
		// Created and registered with EASIECore on the first call only; later calls return the
		// same object. The check is not synchronized.
		if(defaultInstance==null)
		{
			defaultInstance = new Jonas5();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}
	
	/**
	 * Constructor for local JOnAS server
	 */
	public Jonas5()
	{
		super(Jonas5LauncherPlugin.getInstance());
		
	}
	
	public String getTypeName()
	{
		return TYPE_NAME;
	}

	public String getId()
	{
		return DEFAULT_INST_ID;
	}
	
	public String getName()
	{
		return DEFAULT_INST_NAME;
	}
	
	public PrivavikPlugin getLauncherPlugin()
	{
		return Jonas5LauncherPlugin.getInstance();
	}
	
	public String getPreferenceRoot()
	{
		return "com.privavik.eclipse.easie.jonas5.preferencepage"; //$NON-NLS-1$
	}
	
	protected JonasManager getJonasManager()
	{
		// Each call builds a new Jonas5Manager bound to the JOnAS 5 plugin.
		return new Jonas5Manager(Jonas5LauncherPlugin.getInstance());
	}
	
	/**
	 * @return relative location of the packaged deployment directory
	 * @see com.privavik.eclipse.easie.jonas.Jonas#getRelativePackagedDeploymentLocation()
	 */
	public String getRelativePackagedDeploymentLocation() {
		return "deploy"; //$NON-NLS-1$
	}
	
}
