/*
 * Describes the JOnAS 3 server to the EASIE core, taking its type name, id and display name from
 * the launcher plugin's resource strings. getDefault builds one shared instance and registers it
 * with EASIECore, and the preference pages find the server again by that id.
 */
package com.privavik.eclipse.easie.jonas3;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jonas.Jonas;
import com.privavik.eclipse.easie.jonas.JonasManager;

public class Jonas3 extends Jonas {
	/**
	 * These values are read once, when the class first loads. The plugin constructor must have run
	 * by then, or getInstance yields null and loading fails.
	 */
	private static String TYPE_NAME = Jonas3LauncherPlugin.getInstance()
			.getResourceString("Jonas3_server_typename");
	private static String DEFAULT_INST_ID = Jonas3LauncherPlugin.getInstance()
			.getResourceString("Jonas3_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = Jonas3LauncherPlugin.getInstance()
			.getResourceString("Jonas3_server_defaultinstancename");

	private static Jonas3 defaultInstance;
	public static Jonas3 getDefault() {
		if (null == defaultInstance) {
			defaultInstance = new Jonas3();
			EASIECore.getDefault().registerServer(defaultInstance);
		}

		return defaultInstance;
	}

	public Jonas3() {
		super(Jonas3LauncherPlugin.getInstance());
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
		return Jonas3LauncherPlugin.getInstance();
	}

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.jonas3.preferencepage";
	}

	protected JonasManager getJonasManager() {
		return new JonasManager(Jonas3LauncherPlugin.getInstance());
	}
}
