/*
 * A Jonas server whose type name, id and display name come from the plugin's resource strings;
 * getDefault lazily builds one shared instance and registers it with EASIECore.
 */
package com.privavik.eclipse.easie.jonas4;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jonas.Jonas;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;

public class Jonas4 extends Jonas {

	/**
	 * These initializers run when the class loads, so Jonas4LauncherPlugin must already be
	 * constructed; otherwise getInstance returns null and the initializer throws.
	 */
	private static String TYPE_NAME = Jonas4LauncherPlugin.getInstance()
			.getResourceString("Jonas4_server_typename");

	private static String DEFAULT_INST_ID = Jonas4LauncherPlugin.getInstance()
			.getResourceString("Jonas4_server_defaultinstanceid");

	private static String DEFAULT_INST_NAME = Jonas4LauncherPlugin
			.getInstance().getResourceString("Jonas4_server_defaultinstancename");

	private static Jonas4 defaultInstance;

	public static Jonas4 getDefault() {
		// Registration happens only on the first call, so the server is registered once.
		if (defaultInstance == null) {
			defaultInstance = new Jonas4(Jonas4LauncherPlugin.getInstance());
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	public Jonas4(JonasLauncherPlugin thePlugin) {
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
		return "com.privavik.eclipse.easie.jonas4.preferencepage"; //$NON-NLS-1$
	}

}
