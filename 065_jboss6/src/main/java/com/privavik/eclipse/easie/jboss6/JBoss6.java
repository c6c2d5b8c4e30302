/*
 * Describes the JBoss 6 server type to the EASIE core. The first call to getDefault creates one
 * shared instance and registers it with the core; later calls return that same instance. The type
 * name, id and display name are read from the launcher plugin's resource strings in static
 * initializers. The plugin instance must therefore already exist when this class loads.
 */
package com.privavik.eclipse.easie.jboss6;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jboss.JBoss;
import com.privavik.eclipse.easie.jboss.JBossManager;

/**
 * Represents a JBoss 6
 */
public class JBoss6 extends JBoss {

	/**
	 * Stays null until the first getDefault call, which makes it the instance registered with
	 * EASIECore.
	 */
	private static JBoss6 defaultInstance;
	
	//==================================================================================================================
	//
	// 		STATIC CONSTANTS
	//
	//==================================================================================================================
    private static String TYPE_NAME = JBoss6LauncherPlugin.getInstance().getResourceString("JBoss6_server_typename");
	private static String DEFAULT_INST_ID = JBoss6LauncherPlugin.getInstance().getResourceString("JBoss6_server_default_instance_id");
	private static String DEFAULT_INST_NAME = JBoss6LauncherPlugin.getInstance().getResourceString("JBoss6_server_default_instance_name");
	
	/**
	 * Registration happens only on the call that creates the instance, so repeated calls never
	 * register the server twice.
	 */
	public static JBoss6 getDefault() {
		if(defaultInstance == null) {
			defaultInstance = new JBoss6(); 
            EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	/**
	 * Default public constructor
	 */	
    public JBoss6() {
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
    	return JBoss6LauncherPlugin.getInstance();
    }


	public boolean useSuffixOnExplodedDirs() {
		return true;
	}

   /**
     * Returns the relative location of the packaged app in the EAS' deploy dir 
     * 
     * @return Relative Filepath
     */
    public String getRelativePackagedDeploymentLocation() {
        // Builds the path from the configured server name; for example, a server name of "default"
        // gives "server/default/deploy".
        StringBuilder buffer = new StringBuilder("server/");
        buffer.append(getServerName());
        buffer.append("/deploy");
        return buffer.toString();
    }

	/**
	 * The server builds its manager once, over this server's preferences.
	 */
	protected JBossManager createAppServerManager() {
		return new JBoss6Manager(this);
	}
	
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.jboss6.preferencepage";
	}

}
