/*
 * Sun web server 7 server type whose type name, id and display name come from the shared launcher
 * plugin's resource strings. Its preferences live in that plugin's store. getDefault creates a
 * single instance on its first call and registers it with the core, and later calls return that
 * same object.
 */
package com.privavik.eclipse.easie.sunwebserver7;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.sunwebserver.SunWebserver;
import com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class SunWebserver7 extends SunWebserver {
	
	/**
	 * These initialisers run when the class loads, so the launcher plugin instance must already
	 * exist by then.
	 */
	private static String TYPE_NAME = SunWebserverLauncherPlugin.getInstance().getResourceString("Webserver7_server_typename");
	private static String DEFAULT_INST_ID = SunWebserverLauncherPlugin.getInstance().getResourceString("Webserver7_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = SunWebserverLauncherPlugin.getInstance().getResourceString("Webserver7_server_defaultinstancename");
	
	private static SunWebserver7 defaultInstance;
	public static SunWebserver7 getDefault() {
		if(defaultInstance == null) {
			defaultInstance = new SunWebserver7();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		
		return defaultInstance;
	}
	
	/**
	 * Creating an instance here does not register it; only getDefault registers.
	 */
	public SunWebserver7() {
		super(SunWebserverLauncherPlugin.getInstance());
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
		return "com.privavik.eclipse.easie.sunwebserver7.preferencepage";
	}
	
	protected IPreferenceStore getPreferenceStore() {
		return getLauncherPlugin().getPreferenceStore();
	}

	protected String getAdminServiceName() {return "https-admserv70";}

}
