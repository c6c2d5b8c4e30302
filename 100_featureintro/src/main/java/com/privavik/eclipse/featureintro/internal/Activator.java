package com.privavik.eclipse.featureintro.internal;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;

/**
 * The feature introduction plug-in: holds the shared instance, its preference store and log.
 */
public class Activator extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.featureintro"; //$NON-NLS-1$

    private static Activator plugin;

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

    public static Activator getDefault() {
	return plugin;
    }

    public void info(String msg) {
	log(msg, IStatus.INFO);
    }
}
