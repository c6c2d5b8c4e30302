package com.privavik.eclipse.reporting.oda.ui.core;

import com.privavik.eclipse.reporting.oda.ui.util.MEDriverManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the reporting data source plug-in: holds its driver manager.
 */
public class PluginCore extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.reporting.oda.ui"; //$NON-NLS-1$

	private static PluginCore plugin;

	private MEDriverManager driverManager;

	public PluginCore() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static PluginCore getDefault() {
		return plugin;
	}

	/**
	 * The manager is made on first use and kept for the plug-in's life.
	 */
	public synchronized MEDriverManager getDriverManager() {
		if (driverManager == null) {
			driverManager = new MEDriverManager();
		}
		return driverManager;
	}

	public void log(String message, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
