/*
 * Describes the single GlassFish server instance the launcher works with. Its id and name come
 * from the plugin's resource bundle, its manager is a GlassfishManager, and its icon sits under
 * the plugin install location. getDefault creates the instance once and registers it with
 * EASIECore, and GlassfishLauncherPlugin.startup is what triggers that first call.
 */
package com.privavik.eclipse.easie.sunglassfish;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.sun.Sun;

import java.net.MalformedURLException;
import java.net.URL;

public class Glassfish extends Sun {

	/**
	 * These are read when this class is first loaded, so GlassfishLauncherPlugin must already be
	 * constructed; until then getInstance returns null.
	 */
	private static String DEFAULT_INST_ID = GlassfishLauncherPlugin.getInstance()
			.getResourceString("Glassfish_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = GlassfishLauncherPlugin.getInstance()
			.getResourceString("Glassfish_server_defaultinstancename");
	private static Glassfish defaultInstance;

	/**
	 * Builds the instance lazily on the first call and registers it only then, so later calls
	 * reuse the stored instance without registering again.
	 */
	public static Glassfish getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new Glassfish();
			EASIECore.getDefault().registerServer( defaultInstance );
		}
		return defaultInstance;
	}

	protected IAppServerManager createAppServerManager() {
		return new GlassfishManager( this );
	}

	public String getId() {
		return DEFAULT_INST_ID;
	}

	public String getName() {
		return DEFAULT_INST_NAME;
	}
	
	public PrivavikPlugin getLauncherPlugin() {
		return GlassfishLauncherPlugin.getInstance();
	}
	
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.sunglassfish.preferencepage";
	}
	
	/**
	 * URL(context, spec) resolves the relative path against the install URL: a base ending in
	 * /sunglassfish/ yields /sunglassfish/icons/glassfish.gif, while a base without a trailing
	 * slash loses its last segment.
	 */
	public URL getImageURL() throws MalformedURLException {
		URL installURL = GlassfishLauncherPlugin.getInstance().getDescriptor().getInstallURL();
		URL imageURL = new URL( installURL,
				"icons/glassfish.gif");
		return imageURL;
	}

}
