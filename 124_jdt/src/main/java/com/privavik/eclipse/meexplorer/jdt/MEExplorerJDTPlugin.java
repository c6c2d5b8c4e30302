package com.privavik.eclipse.meexplorer.jdt;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the explorer's Java support. The static instance is set only between start and stop.
 */
public class MEExplorerJDTPlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.meexplorer.jdt"; //$NON-NLS-1$

	private static MEExplorerJDTPlugin plugin;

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

	public static MEExplorerJDTPlugin getDefault() {
		return plugin;
	}
}
