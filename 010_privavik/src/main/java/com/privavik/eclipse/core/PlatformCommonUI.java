/*
 * Serves as the plug-in's activator: the OSGi framework calls start and stop, which publish and
 * clear the static instance that getDefault returns, so getDefault yields null outside that
 * window. When the image registry is first built, a fixed list of bundle-relative image paths,
 * including the two public IMG_ constants, is handed to the inherited addImagesToRegistry.
 */
package com.privavik.eclipse.core;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PlatformCommonUI extends AbstractPrivavikUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.privavik.eclipse.ui.common.platform"; //$NON-NLS-1$

	/**
	 * Bundle-relative image paths, made public so other code can refer to the same strings that
	 * initializeImageRegistry passes on.
	 */
	public static final String IMG_CLEAR = "resources/clear.gif";
	public static final String IMG_SEARCH = "resources/search.png";

	// The shared instance
	private static PlatformCommonUI plugin;

	/**
	 * The constructor
	 */
	public PlatformCommonUI() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start returns, so if the superclass startup throws, getDefault
		// keeps returning null.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop runs, so getDefault yields null during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static PlatformCommonUI getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, "resources/question48.png");
		addImagesToRegistry(reg, "resources/error48.png");
		addImagesToRegistry(reg, "resources/info48.png");
		addImagesToRegistry(reg, "resources/warning48.png");
		addImagesToRegistry(reg, "resources/success48.png");

		addImagesToRegistry(reg, "resources/checkbox-checked-focus.png");
		addImagesToRegistry(reg, "resources/checkbox-checked-inactive.png");
		addImagesToRegistry(reg, "resources/checkbox-unchecked.png");
		addImagesToRegistry(reg, "resources/dialog-buttonbar-background.png");

		addImagesToRegistry(reg, IMG_CLEAR, IMG_SEARCH);
	}

}
