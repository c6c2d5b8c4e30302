package com.privavik.eclipse.sqlexplorer.oracle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the SQL explorer's Oracle extensions (the users node and the privileges
 * panel); it logs their errors.
 */
public class OraclePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.sqlexplorer.oracle"; //$NON-NLS-1$

	private static OraclePlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static OraclePlugin getDefault() {
		return plugin;
	}

	public static void error(String message, Throwable t) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(message), t));
	}
}
