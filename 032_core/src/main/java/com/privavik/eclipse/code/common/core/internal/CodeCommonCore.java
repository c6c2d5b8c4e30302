/*
 * Plug-in activator that keeps its running instance and bundle context in static fields, set in
 * start and cleared in stop, so the static helpers work only while the bundle is active. It offers
 * OSGi service lookup and builds warning and error statuses tagged with the plug-in id.
 */
package com.privavik.eclipse.code.common.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

public class CodeCommonCore extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.code.common.core";
    public static final String PREFS_PLUGIN_ID = "com.privavik.eclipse.modernweb.common.core";

    private static CodeCommonCore plugin;
    private static BundleContext context;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        CodeCommonCore.context = context;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        CodeCommonCore.context = null;
        super.stop(context);
    }

    public static CodeCommonCore getDefault() {
        return plugin;
    }

    /**
     * Returns null when no service is registered under the class name; context must be non-null,
     * so calling this before start or after stop throws.
     */
    public static <T> T getService(Class<T> serviceClass) {
        ServiceReference<?> reference = context.getServiceReference(serviceClass.getName());
        if (reference == null) {
            return null;
        }
        try {
            return (T) context.getService(reference);
        } finally {
            context.ungetService(reference);
        }
    }
    
    public static IStatus createWarningStatus(String message) {
    	return new Status(IStatus.WARNING, PLUGIN_ID, message);
    }
    
    public static IStatus createErrorStatus(String message) {
    	return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }
    
    public static IStatus createErrorStatus(String message, CoreException e) {
    	return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
    }
}
