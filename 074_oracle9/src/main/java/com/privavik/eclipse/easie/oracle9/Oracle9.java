/*
 * Describes the Oracle 9 server type to the launcher core. A single default instance is created on
 * demand and registered with EASIECore. It reports its type name, id and display name from the
 * Oracle 9 plugin's resource strings. It also names the Oracle 9 launcher plugin and its
 * preference page root.
 */
package com.privavik.eclipse.easie.oracle9;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.oracle.Oracle;

public class Oracle9 extends Oracle {	
	private static String TYPE_NAME = Oracle9LauncherPlugin.getInstance().getResourceString("Oracle9_server_typename");
	private static String DEFAULT_INST_ID = Oracle9LauncherPlugin.getInstance().getResourceString("Oracle9_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = Oracle9LauncherPlugin.getInstance().getResourceString("Oracle9_server_defaultinstancename");
	
	private static Oracle9 defaultInstance;
	
	/**
	 * The first call builds the instance and registers it with EASIECore; later calls return that
	 * same object, so the server is registered only once.
	 */
	public static Oracle9 getDefault() {
		if (defaultInstance==null) {
			defaultInstance = new Oracle9();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}
	
	public Oracle9() {
		super(Oracle9LauncherPlugin.getInstance());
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
		return Oracle9LauncherPlugin.getInstance();	
	}
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.oracle9.preferencepage";
	}
}
