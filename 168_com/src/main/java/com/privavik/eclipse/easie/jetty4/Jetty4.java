/*
 * Defines the Jetty 4 server type as one shared instance that is created on first request and
 * registered with the core. Its type name, id and display name come from the launcher plugin's
 * resource strings and are read once, when the class loads. The preference root is a fixed key.
 */
package com.privavik.eclipse.easie.jetty4;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jetty.Jetty;
import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;

public class Jetty4 extends Jetty {

    /**
     * These strings are read through the plugin's static instance, so the plugin must be
     * constructed before this class is first used.
     */
    private static String TYPE_NAME = Jetty4LauncherPlugin.getInstance().getResourceString("Jetty4_server_typename"); //$NON-NLS-1$
    private static String DEFAULT_INST_ID = Jetty4LauncherPlugin.getInstance().getResourceString("Jetty4_server_defaultinstanceid");    //$NON-NLS-1$
    private static String DEFAULT_INST_NAME = Jetty4LauncherPlugin.getInstance().getResourceString("Jetty4_server_instancename");   //$NON-NLS-1$
      
    private static Jetty4 defaultInstance;

    /**
     * Creates and registers the instance only on the first call, so later calls get the same
     * object and registration happens once.
     */
    public static Jetty4 getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new Jetty4(Jetty4LauncherPlugin.getInstance());
            EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
    }

    public Jetty4(JettyLauncherPlugin thePlugin) {
        super(thePlugin);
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
		return "com.privavik.eclipse.easie.jetty4.preferencepage"; //$NON-NLS-1$
	}

}
