/*
 * Represents the default GlassFish 3 server instance as a lazily created singleton. Its type name,
 * ID and display name come from the plugin's resource bundle when the class initialises. A new
 * Glassfish3Manager handles start, stop and launch work on each request.
 */
package com.privavik.eclipse.easie.sunglassfish3;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.sun.SunManager;

public class Glassfish3Prelude extends Glassfish3
{
	/**
	 * These static fields are set at class initialisation, so the launcher plugin instance must
	 * already exist by then.
	 */
	private static String TYPE_NAME = Glassfish3LauncherPlugin.getInstance().getResourceString("Glassfish3_server_typename"); //$NON-NLS-1$
	private static String DEFAULT_INST_ID = Glassfish3LauncherPlugin.getInstance().getResourceString("Glassfish3_server_defaultinstanceid"); //$NON-NLS-1$
	private static String DEFAULT_INST_NAME = Glassfish3LauncherPlugin.getInstance().getResourceString("Glassfish3_server_defaultinstancename"); //$NON-NLS-1$
	
	private static Glassfish3Prelude defaultInstance;
	
	public static Glassfish3Prelude getDefault()
	{
		// Only the first call creates and registers the instance; later calls return it unchanged.
		if ( defaultInstance == null )
		{
			defaultInstance = new Glassfish3Prelude();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}
	
	public Glassfish3Prelude()
	{
		super(Glassfish3LauncherPlugin.getInstance());
	}
	
	public String getTypeName()
	{
		return TYPE_NAME;
	}

	public String getId()
	{
		return DEFAULT_INST_ID;
	}

	public String getName() {
		return DEFAULT_INST_NAME;
	}

	protected SunManager getManager()
	{
		// Each call builds a new manager bound to the plugin singleton.
		return new Glassfish3Manager(Glassfish3LauncherPlugin.getInstance());
	}
	
	public PrivavikPlugin getLauncherPlugin() {
		return Glassfish3LauncherPlugin.getInstance();
	}

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.sunglassfish3.preferencepage";
	}
}
