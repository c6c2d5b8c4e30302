package com.privavik.eclipse.dtd.core;

import com.privavik.eclipse.core.PrivavikPlugin;


/**
 * The main plugin class.
 */
public class DTDCore extends PrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.dtd";
	// The unique plug-in instance
	private static DTDCore plugin;

	/**
	 * Constructor.
	 * 
	 * @param descriptor
	 *            The plug-in descriptor.
	 */
	public DTDCore() {
		super();
		// getDefault returns null until this constructor has run, and each new instance replaces
		// the one held before.
		plugin = this;
	}

	/**
	 * Returns the instance of this plug-in.
	 * 
	 * @return The instance of this plug-in.
	 */
	public static DTDCore getDefault() {
		return plugin;
	}

}
