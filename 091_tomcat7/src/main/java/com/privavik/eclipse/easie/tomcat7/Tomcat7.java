/*
 * Defines the Tomcat 7 server as a lazily created singleton that registers itself with EASIECore
 * on first access. Its id and name come from the launcher plugin's resource strings, its manager
 * supplies the Tomcat 7 classpath, and its preferences live in the launcher plugin's preference
 * store.
 */
package com.privavik.eclipse.easie.tomcat7;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.tomcat.Tomcat;
import com.privavik.eclipse.easie.tomcat7.preference.Tomcat7Preferences;

@SuppressWarnings("restriction")
public class Tomcat7 extends Tomcat {
    /**
     * Read once at class initialization through the plugin's shared instance, so the plugin must
     * already be constructed before this class is first touched.
     */
    private static String DEFAULT_INST_ID = Tomcat7LauncherPlugin
            .getInstance().getResourceString(
                    "Tomcat7_server_defaultinstanceid");
    private static String DEFAULT_INST_NAME = Tomcat7LauncherPlugin
            .getInstance().getResourceString(
                    "Tomcat7_server_defaultinstancename");

    private static Tomcat7 defaultInstance;

    /**
     * Registration happens only on the call that creates the instance, so the server is registered
     * once per class lifetime.
     */
    public static Tomcat7 getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new Tomcat7();
            EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
    }

    protected IAppServerManager createAppServerManager() {
        return new Tomcat7Manager(this);
    }

    public String getId() {
        return DEFAULT_INST_ID;
    }

    public String getName() {
        return DEFAULT_INST_NAME;
    }

    public PrivavikPlugin getLauncherPlugin() {
        return Tomcat7LauncherPlugin.getInstance();
    }

    public String getPreferenceRoot() {
    	return "com.privavik.eclipse.easie.tomcat7.preferencepage"; //$NON-NLS-1$
    }
    
    protected IServerPreferences createServerPreferences() {
    	return new Tomcat7Preferences(this, getLauncherPlugin().getPreferenceStore() );
    }    
}
