/*
 * Describes the default Resin 4 server instance for the launcher. Its type name, id and display
 * name come from the Resin4LauncherPlugin resource strings. Its Resin4Manager supplies the startup
 * details. getDefault builds one shared instance on first call and registers it with EASIECore, so
 * other code can find it again by getId.
 */
package com.privavik.eclipse.easie.resin4;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.resin.Resin;
import com.privavik.eclipse.easie.resin.ResinManager;

public class Resin4 extends Resin {
	/**
	 * These are read once, when the class is first loaded, so Resin4LauncherPlugin must already be
	 * constructed by then.
	 */
	private static String TYPE_NAME = Resin4LauncherPlugin.getInstance().getResourceString( "Resin4_server_typename" );
	private static String DEFAULT_INST_ID = Resin4LauncherPlugin.getInstance().getResourceString( "Resin4_server_default_instance_id" );
	private static String DEFAULT_INST_NAME = Resin4LauncherPlugin.getInstance().getResourceString( "Resin4_server_default_instance_name" );
	private static Resin4 defaultInstance;
	private Resin4Manager resinManager = new Resin4Manager( Resin4LauncherPlugin.getInstance() );
	
	/**
	 * The first call creates and registers the instance, and later calls return the same object
	 * without registering again.
	 */
	public static Resin4 getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new Resin4();
			EASIECore.getDefault().registerServer( defaultInstance );
		}
		return defaultInstance;
	}

	public Resin4() {
		super( Resin4LauncherPlugin.getInstance() );
	}
	
	// Models with bit 2 set are not supported by this server
	public boolean isSupportedModel(int theModel) {
		// Only the value-2 bit is tested: a model of 5 gives 5 & 2 = 0 and is supported, while 3
		// gives 3 & 2 = 2 and is not.
		if ((theModel & 2) == 0)
			return true;
		return false;
	}

	protected ResinManager getManager() {
		return resinManager;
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
		return Resin4LauncherPlugin.getInstance();
	}
	
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.resin4.preferencepage";
	}
}
