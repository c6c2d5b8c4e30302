/*
 * Defines a JOnAS 4 server type for the EASIE core. Its type name, id and display name come from
 * the launcher plugin's resource strings. getDefault lazily creates one shared instance and
 * registers it with EASIECore on the first call, then returns that same object afterwards. Each
 * getJonasManager call builds a new manager bound to the same launcher plugin.
 */
package com.privavik.eclipse.easie.jonas4;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jonas.Jonas;
import com.privavik.eclipse.easie.jonas.JonasManager;

public class Jonas4 extends Jonas {

    /**
     * These resource lookups run when the class is first loaded, so
     * Jonas4LauncherPlugin.getInstance() must already return the plugin by then.
     */
    private static String TYPE_NAME = Jonas4LauncherPlugin.getInstance()
        .getResourceString("Jonas4_server_typename");

      private static String DEFAULT_INST_ID = Jonas4LauncherPlugin.getInstance()
    .getResourceString("Jonas4_server_defaultinstanceid");

    private static String DEFAULT_INST_NAME = Jonas4LauncherPlugin.getInstance()
        .getResourceString("Jonas4_server_defaultinstancename");

    private static Jonas4 defaultInstance;
    
    public static Jonas4 getDefault() {
        if ( defaultInstance == null ) {
            // Registration sits inside the null check, so it happens only once per default
            // instance.
            defaultInstance = new Jonas4();
            EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
    }
        
    public Jonas4() {
        super(Jonas4LauncherPlugin.getInstance());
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

    public PrivavikPlugin getLauncherPlugin() {
        return Jonas4LauncherPlugin.getInstance();
    }

    public String getPreferenceRoot() {
        return "com.privavik.eclipse.easie.jonas4.preferencepage";
    }
    
    protected JonasManager getJonasManager() {
        return new JonasManager(Jonas4LauncherPlugin
                .getInstance());
    }    
}
