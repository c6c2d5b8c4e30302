package com.privavik.eclipse.intro.popups.internal;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the popups plug-in; its logging comes from the common base plugin.
 */
public class PopupsPlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.intro.popups";

	private static PopupsPlugin plugin;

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

	public static PopupsPlugin getDefault() {
		return plugin;
	}
}
