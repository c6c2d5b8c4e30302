/*
 * Describes one GlassFish 3 server variant to the EASIE core. It keeps a shared instance that is
 * registered on first request, and reads its fixed type name, id and display name from this
 * plugin's resource strings. For start and stop work it builds a fresh manager against the same
 * launcher plugin.
 */
package com.privavik.eclipse.easie.sunglassfishv3final;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.sun.SunManager;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3;

public class Glassfish3Final extends Glassfish3 {
	/**
	 * These strings are resolved once when the class loads, so the launcher plugin instance must
	 * already exist by then.
	 */
	private static String TYPE_NAME = Glassfish3FinalLauncherPlugin
            .getInstance().getResourceString(
                    "Glassfish3_server_typename"); //$NON-NLS-1$
	private static String DEFAULT_INST_ID = Glassfish3FinalLauncherPlugin
            .getInstance().getResourceString(
                    "Glassfish3_server_defaultinstanceid"); //$NON-NLS-1$
	private static String DEFAULT_INST_NAME = Glassfish3FinalLauncherPlugin
            .getInstance().getResourceString(
                    "Glassfish3_server_defaultinstancename"); //$NON-NLS-1$
	
    private static Glassfish3Final defaultInstance;

    public static Glassfish3Final getDefault() {
        if (defaultInstance != null)
            return defaultInstance;
        defaultInstance = new Glassfish3Final();
        // Only this path registers the server; instances made with the public constructor are not
        // registered.
        EASIECore.getDefault().registerServer(defaultInstance);
        return defaultInstance;
    }
    
    public Glassfish3Final() {
        super(Glassfish3FinalLauncherPlugin.getInstance());
    }

	public String getTypeName() {
		return TYPE_NAME;
	}
	
	public String getId() {
		return DEFAULT_INST_ID;
	}

	public String getName() {
		return DEFAULT_INST_NAME;
	}

	/**
	 * Each call builds a new manager rather than caching one.
	 */
	protected SunManager getManager() {
		return new Glassfish3FinalManager(Glassfish3FinalLauncherPlugin.getInstance()); 
	}

	public PrivavikPlugin getLauncherPlugin() {
        return Glassfish3FinalLauncherPlugin.getInstance();
	}
	
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.sunglassfishv3final.preferencepage";
	}
}
