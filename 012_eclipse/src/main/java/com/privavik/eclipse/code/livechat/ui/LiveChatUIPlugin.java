package com.privavik.eclipse.code.livechat.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator of the live chat UI plug-in: its shared instance logs for the view and the chat
 * commands, and lists the running bundles for the command that reports them.
 */
public class LiveChatUIPlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.livechat.ui"; //$NON-NLS-1$

	private static LiveChatUIPlugin plugin;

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

	public static LiveChatUIPlugin getDefault() {
		return plugin;
	}

	/** The bundles installed in the running platform. */
	public Bundle[] getBundles() {
		return getBundle().getBundleContext().getBundles();
	}
}
