package com.privavik.eclipse.modernweb.common.core;

import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;
import com.privavik.eclipse.core.PlatformCommonCore;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ModernWebCorePlugin extends AbstractPrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.modernweb.common.core";

	private static ModernWebCorePlugin plugin;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds; getDefault returns null before start and again
		// after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so code running during shutdown already sees null.
		plugin = null;
		super.stop(context);
	}

	public static ModernWebCorePlugin getDefault() {
		return plugin;
	}


	/**
	 * Get webclipse internal storage folder
	 */
	public static File getWebclipseStorage() {
		return PlatformCommonCore.getWebclipseStorage();
	}
	
	/**
	 * Forces activation of the UI plugin if its bundle is installed. Does nothing
	 * in the headless situation where the UI bundle is unavailable.
	 */
	public static void ensureUIActive() {
		// Held as strings rather than a class reference, so this core bundle needs no compile-time
		// dependency on the UI bundle.
		String uiClassName = "com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin";
		Bundle uiBundle = Platform.getBundle( "com.privavik.eclipse.modernweb.common.ui" );
		if (uiBundle != null) {
			try {
				// ask for class, which will trigger activation of the bundle
				uiBundle.loadClass( uiClassName );
			}
			catch (ClassNotFoundException e) {
				ModernWebCorePlugin.getDefault().log( e );
			}
		}
	}
}
