package com.privavik.eclipse.javascript.debug.wip.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the Chromium (WIP/V8) JavaScript debugging UI plug-in.
 */
public class WipDebugPluginUI extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.debug.wip.ui"; //$NON-NLS-1$

	private static WipDebugPluginUI plugin;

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

	public static WipDebugPluginUI getDefault() {
		return plugin;
	}
}
