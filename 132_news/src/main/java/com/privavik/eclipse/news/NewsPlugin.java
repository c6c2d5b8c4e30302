/*
 * Bundle activator that keeps the running instance and its BundleContext in static fields, so
 * other classes can reach the log and look up OSGi services. start must run before getService,
 * which reads the static context; stop clears the instance but leaves the context set.
 */
package com.privavik.eclipse.news;

import com.privavik.eclipse.core.AbstractPrivavikPlugin;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class NewsPlugin extends AbstractPrivavikPlugin {

    private static BundleContext context;

    static BundleContext getContext() {
        return context;
    }

    private static NewsPlugin plugin;
    public final static String PLUGIN_ID = "com.privavik.eclipse.news";

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        NewsPlugin.context = context;
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        plugin = null;
        super.stop(bundleContext);
    }

    public static NewsPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns a service provider for the given type.
     */
    public <E> E getService(final Class<E> clazz) {
        // Throws instead of returning null, so callers such as the proxy lookup get an
        // IllegalStateException when no provider is registered.
        final ServiceReference<E> serviceReference = context.getServiceReference(clazz);
        if (serviceReference != null) {
            return context.getService(serviceReference);
        } else {
            throw new IllegalStateException("No provider found for " + clazz.getName());
        }
    }
}
