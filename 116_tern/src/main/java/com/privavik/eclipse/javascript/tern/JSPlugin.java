/*
 * Bundle activator for the Tern JavaScript plug-in. start records the running instance in a static
 * field read by getDefault and registers a MyEclipseTernContextProvider with the JSDT Tern UI
 * plug-in, and stop clears that field before the superclass shuts down. isAvailable gates features
 * on a platform check, and the image registry is seeded with the two icon paths declared here.
 */
package com.privavik.eclipse.javascript.tern;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.tern.contentassist.MyEclipseTernContextProvider;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

import tern.eclipse.ide.jsdt.internal.ui.JSDTTernUIPlugin;

public class JSPlugin extends AbstractPrivavikUIPlugin {

	public final static String PLUGIN_ID = "com.privavik.eclipse.javascript.tern";
	public final static String OUTLINE_VIEW_ID = "com.privavik.eclipse.javascript.tern.outline";
	public final static String PROTOTYPE_ICON = "icons/full/obj16/prototype.png";
	public final static String WEBCLIPSE_LOGO = "icons/full/obj16/logo.png";

	private static JSPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		JSDTTernUIPlugin.setContextProvider(new MyEclipseTernContextProvider());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static JSPlugin getDefault() {
		return plugin;
	}

	public static boolean isAvailable() {
		return isAvailable(false);
	}

	/**
	 * Returns true whenever PlatformUtil.isWebclipse() is false; otherwise it returns the result
	 * of the call below, passing showMessage and false.
	 */
	public static boolean isAvailable(boolean showMessage) {
		if (PlatformUtil.isWebclipse())
			return vU.BPW__111164asdlkfjw2asl_23(showMessage, false);
		else
			return true;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[] { PROTOTYPE_ICON });
		addImagesToRegistry(reg, new String[] { WEBCLIPSE_LOGO });
	}

}
