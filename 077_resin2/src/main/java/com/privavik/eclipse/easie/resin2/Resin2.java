/*
 * Models the Resin 2 server type on top of the shared Resin class, with its type name, id and
 * display name read from the launcher plugin's resource strings. A lazily built default instance
 * is registered with the EASIE core, and its startup details come from its own Resin2Manager.
 */
package com.privavik.eclipse.easie.resin2;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.resin.Resin;
import com.privavik.eclipse.easie.resin.ResinManager;

public class Resin2 extends Resin {
	/**
	 * Resolved when the class is initialized, so the launcher plugin instance must already exist
	 * by then.
	 */
	private static String TYPE_NAME = Resin2LauncherPlugin
			.getInstance().getResourceString("Resin2_server_typename");
	private static String DEFAULT_INST_ID = Resin2LauncherPlugin
			.getInstance().getResourceString(
					"Resin2_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = Resin2LauncherPlugin
			.getInstance().getResourceString(
					"Resin2_server_defaultinstancename");

	private static Resin2 defaultInstance;

	/**
	 * Only the call that creates the instance registers it; later calls return the same object,
	 * and instances built with the constructor stay unregistered.
	 */
	public static Resin2 getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new Resin2();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	private Resin2Manager resinManager;

	/**
	 * Create the Resin 2 server.
	 */
	public Resin2() {
		super(Resin2LauncherPlugin.getInstance());

		resinManager = new Resin2Manager(Resin2LauncherPlugin.getInstance());
	}

	/**
	 * Is this server model supported?
	 * Only models with neither the 4 nor the 2 bit set are supported.
	 */
	public boolean isSupportedModel(int theModel) {
		// The & operators bind tighter than |, so 1 or 8 give 0 and are supported, while 2, 4 or 6
		// are not.
		if ((theModel & 4
				| theModel & 2) == 0)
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
		return Resin2LauncherPlugin.getInstance();
	}

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.resin2.preferencepage";
	}
	

}
