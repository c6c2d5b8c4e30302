/*
 * Jonas3 server definition: a Jonas subclass whose type name, id and display name come from Jonas3
 * plugin resource strings, plus one lazily created default instance. The static strings call
 * Jonas3LauncherPlugin.getInstance() during class initialization, so the plugin must exist before
 * Jonas3 is first used.
 */
package com.privavik.eclipse.easie.jonas3;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jonas.Jonas;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

public class Jonas3 extends Jonas
{
	private static String TYPE_NAME = 
		Jonas3LauncherPlugin.getInstance().getResourceString("Jonas3_server_typename");
	private static String DEFAULT_INST_ID = 
		Jonas3LauncherPlugin.getInstance().getResourceString("Jonas3_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = 
		Jonas3LauncherPlugin.getInstance().getResourceString("Jonas3_server_defaultinstancename");
	
	private static Jonas3 defaultInstance;
	public static Jonas3 getDefault()
	{
		// Only the first call creates and registers the instance with EASIECore; later calls
		// return the cached object without registering again.
		if (defaultInstance == null)
		{
			defaultInstance = new Jonas3(Jonas3LauncherPlugin.getInstance());
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}
	
	public Jonas3(JonasLauncherPlugin thePlugin)
	{
		super(thePlugin);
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

	public String getPreferenceRoot()
	{
		return "com.privavik.eclipse.easie.jonas3.preferencepage";
	}
}
