/*
 * Describes the Tomcat 4 server to the EASIE core. Its type name, id and display name come from
 * the Tomcat 4 plugin's resource strings. A single default instance is created lazily and
 * registered with the core. Plugin startup calls getDefault, and the preference pages use it to
 * find the registered server by id.
 */
package com.privavik.eclipse.easie.tomcat4;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.tomcat.Tomcat;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

/**
 * Server implementation for Tomcat 4.x.
 *
 */
public class Tomcat4 extends Tomcat {
    /**
     * These strings are read through the plugin's static instance during class initialization, so
     * the plugin must be constructed before this class is first used.
     */
    private static String TYPE_NAME = Tomcat4LauncherPlugin.getInstance().getResourceString("Tomcat4_server_typename"); //$NON-NLS-1$
    private static String DEFAULT_INST_ID = Tomcat4LauncherPlugin.getInstance().getResourceString("Tomcat4_server_defaultinstanceid"); //$NON-NLS-1$
    private static String DEFAULT_INST_NAME = Tomcat4LauncherPlugin.getInstance().getResourceString("Tomcat4_server_defaultinstancename"); //$NON-NLS-1$

    private static Tomcat4 defaultInstance;
    
	public static Tomcat4 getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new Tomcat4(Tomcat4LauncherPlugin.getInstance());
			EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
	}

    private final TomcatLauncherPlugin plugin;

    public Tomcat4(TomcatLauncherPlugin thePlugin) {
        plugin = thePlugin;
    }

    public PrivavikPlugin getLauncherPlugin() {
        return plugin;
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

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.tomcat4.preferencepage"; //$NON-NLS-1$
	}
}
