package com.privavik.eclipse.rest.jaxrs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the JAX-RS model plug-in; the model classes log through it.
 */
public class JaxRsCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.rest.jaxrs.core"; //$NON-NLS-1$

	private static JaxRsCorePlugin plugin;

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

	public static JaxRsCorePlugin getDefault() {
		return plugin;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(CoreException e) {
		log(e.getStatus());
	}

	public void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage() != null ? e.getMessage() : e.toString(), e));
	}
}
