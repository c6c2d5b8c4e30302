package com.privavik.eclipse.code.evergreen;

import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;

import org.osgi.framework.BundleContext;

/**
 * The activator of the code tooling updates plug-in: its shared instance logs for the manifest,
 * update and p2 classes and gives them the plug-in's configuration area.
 */
public class EvergreenPlugin extends AbstractPrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.evergreen"; //$NON-NLS-1$

	private static EvergreenPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static EvergreenPlugin getDefault() {
		return plugin;
	}
}
