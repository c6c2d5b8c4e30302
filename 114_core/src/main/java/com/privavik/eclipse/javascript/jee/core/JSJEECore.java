package com.privavik.eclipse.javascript.jee.core;

import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the JavaScript debugging support for JavaEE projects (core).
 */
public class JSJEECore extends AbstractPrivavikPlugin {

	/** The plug-in ID **/
	public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.jee.core"; //$NON-NLS-1$

	private static JSJEECore plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, null before start and after stop.
	 */
	public static JSJEECore getDefault() {
		return plugin;
	}
}
