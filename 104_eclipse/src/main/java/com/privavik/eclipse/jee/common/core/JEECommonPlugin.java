package com.privavik.eclipse.jee.common.core;

import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the Java EE common core plug-in: the shared instance that the project model logs
 * through and names in its exceptions.
 */
public class JEECommonPlugin extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.jee.common.core"; //$NON-NLS-1$

    private static JEECommonPlugin plugin;

    public JEECommonPlugin() {
        plugin = this;
    }

    /**
     * Returns the shared instance.
     */
    public static JEECommonPlugin getDefault() {
        return plugin;
    }

    /**
     * Logs any throwable, errors included, as an ERROR entry of this plug-in.
     */
    public void log(Throwable error) {
        log(error.getMessage() == null ? error.toString() : error.getMessage(), error);
    }

    public void log(String message, Throwable error) {
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, error));
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }
}
