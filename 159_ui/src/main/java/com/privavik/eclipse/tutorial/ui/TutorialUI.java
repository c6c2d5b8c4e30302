package com.privavik.eclipse.tutorial.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * The activator of the tutorials UI plug-in.
 */
public class TutorialUI extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.tutorial.ui";

	private static TutorialUI plugin;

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

	public static TutorialUI getDefault() {
		return plugin;
	}
}
