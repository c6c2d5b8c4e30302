package com.privavik.eclipse.code.webicons.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator; WebFont reads the font definitions under fonts/ through its bundle.
 */
public class WebIconsActivator extends AbstractUIPlugin {
	private static WebIconsActivator instance;

	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		instance = this;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		instance = null;
		super.stop(bundleContext);
	}

	public static WebIconsActivator getDefault() {
		return instance;
	}
}
