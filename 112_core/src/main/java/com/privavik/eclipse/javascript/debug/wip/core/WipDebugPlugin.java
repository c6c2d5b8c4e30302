package com.privavik.eclipse.javascript.debug.wip.core;

import com.privavik.eclipse.core.AbstractPrivavikPlugin;

import org.osgi.framework.BundleContext;

/**
 * Activator of the Chromium (WIP/V8) JavaScript debugging plug-in.
 */
public class WipDebugPlugin extends AbstractPrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.debug.wip.core"; //$NON-NLS-1$

	private static WipDebugPlugin plugin;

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

	public static WipDebugPlugin getDefault() {
		return plugin;
	}
}
