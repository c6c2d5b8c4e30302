package com.privavik.eclipse.easie.jrun4;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jrun.JRun;

/**
 * Represents the JRun 4 server. Handles all the specific JRun operations.
 */
public class JRun4 extends JRun {

	/**
	 * Read while the class initializes, so the plugin constructor must have run first, or
	 * getInstance() returns null and this line throws.
	 */
	private static String DEFAULT_INST_ID = JRun4LauncherPlugin.getInstance().getResourceString(
			"JRun4_server_defaultinstanceid"); //$NON-NLS-1$

	private static String DEFAULT_INST_NAME = JRun4LauncherPlugin.getInstance().getResourceString(
			"JRun4_server_defaultinstancename"); //$NON-NLS-1$

	/**
	 * Created and registered at most once per class load, by getDefault(); access is not
	 * synchronized.
	 */
	private static JRun4 defaultInstance;

	/**
	 * Returns the default instance of this server.
	 * 
	 * @return default server instance
	 */
	public static JRun4 getDefault() {
		if (defaultInstance == null) {
			// Registration happens only on the first call, so the server is registered once.
			defaultInstance = new JRun4();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	/**
	 * @see com.privavik.eclipse.easie.core.IAppServer#getId()
	 */
	public String getId() {
		return DEFAULT_INST_ID;
	}

	/**
	 * @see com.privavik.eclipse.easie.core.IAppServer#getName()
	 */
	public String getName() {
		return DEFAULT_INST_NAME;
	}

	/**
	 * @see com.privavik.eclipse.easie.jrun.JRun#getLauncherPlugin()
	 */
	public PrivavikPlugin getLauncherPlugin() {
		return JRun4LauncherPlugin.getInstance();
	}

	/**
	 * @see com.privavik.eclipse.easie.core.IAppServer#useSuffixOnExplodedDirs()
	 */
	public boolean useSuffixOnExplodedDirs() {
		return false;
	}

	public String getRelativePackagedDeploymentLocation() {
		// A server name of "x" gives "servers/x".
		return new StringBuilder("servers/"+getServerName()).toString(); //$NON-NLS-1$
	}
	
	/**
	 * @see com.privavik.eclipse.easie.jrun.JRun#getPreferenceRoot()
	 */
	public String getPreferenceRoot() {
	  return "com.privavik.eclipse.easie.jrun4.preferencepage"; //$NON-NLS-1$
	}
}
