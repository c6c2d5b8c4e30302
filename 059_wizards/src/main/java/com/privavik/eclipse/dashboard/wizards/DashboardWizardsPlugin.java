package com.privavik.eclipse.dashboard.wizards;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * The activator of the dashboard's template wizards; its state area caches downloaded template
 * archives.
 */
public class DashboardWizardsPlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.dashboard.wizards"; //$NON-NLS-1$

	private static DashboardWizardsPlugin plugin;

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

	public static DashboardWizardsPlugin getDefault() {
		return plugin;
	}
}
