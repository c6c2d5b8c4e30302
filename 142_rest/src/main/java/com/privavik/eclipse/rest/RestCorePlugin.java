package com.privavik.eclipse.rest;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the REST core plug-in, which declares the modelProviders extension point.
 */
public class RestCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.rest.core"; //$NON-NLS-1$

	private static RestCorePlugin plugin;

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

	public static RestCorePlugin getDefault() {
		return plugin;
	}

	public void log(Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage() != null ? e.getMessage() : e.toString(), e));
	}

}
