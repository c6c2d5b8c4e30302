/*
 * Bundle activator for the WebSphere core plugin: it keeps the running instance in a static field
 * for getDefault and writes errors to the bundle log tagged with PLUGIN_ID.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.core.AbstractPrivavikPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class WebSpherePlugin extends AbstractPrivavikPlugin {

    // The plugin ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.blue.websphere.core"; //$NON-NLS-1$

    // The shared instance
    private static WebSpherePlugin plugin;

    // plugin tracing options
    public static boolean DEBUG = false;

    /**
     * The constructor
     */
    public WebSpherePlugin() {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
	public void start(BundleContext context) throws Exception {
	super.start(context);
	// Set only after the superclass has started and cleared at stop before the superclass stops,
	// so getDefault returns null before start and after stop.
	plugin = this;
	readTracingOptions();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
	public void stop(BundleContext context) throws Exception {
	plugin = null;
	super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static WebSpherePlugin getDefault() {
	return plugin;
    }

    private void readTracingOptions() {
	String symbolicName = PLUGIN_ID;
	if (symbolicName != null) {
	    DEBUG = true;
	}
    }

    public void logError(String theMessage, Throwable ex) {
	// Wraps the message and cause in an ERROR status that carries PLUGIN_ID, so the log entry
	// names this bundle.
	getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, theMessage, ex));
    }
}
