package com.privavik.eclipse.code.angularide;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Angular IDE start pages' plug-in: its shared instance logs the version fetchers' failures.
 */
public class AIDEUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.angularide"; //$NON-NLS-1$

	private static AIDEUIPlugin plugin;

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

	public static AIDEUIPlugin getDefault() {
		return plugin;
	}

	public void log(Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}
