/*
 * Bundle activator that registers an InstrumentationWeaver as an OSGi WeavingHook service on start
 * and unregisters it on stop. It keeps the instance and the BundleContext in static fields. All
 * log overloads narrow to log(IStatus), which writes to the Eclipse runtime log. String variants
 * default to ERROR severity, and parameterized ones format with MessageFormat. getBundle finds a
 * usable bundle by symbolic name.
 */
package com.privavik.eclipse.code.patches;

import com.privavik.eclipse.code.patches.internal.InstrumentationWeaver;

import java.text.MessageFormat;

import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.hooks.weaving.WeavingHook;

/**
 * The activator class controls the plug-in life cycle
 */
public class PatchesPlugin implements BundleActivator {
    public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

    // The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.code.patches"; //$NON-NLS-N$

    // The shared instance
    private static PatchesPlugin plugin;

    /**
     * Set in start and cleared in stop; getContext refills it lazily when it is null.
     */
    private static BundleContext context;

    // service
    private ServiceRegistration<?> hookRegistration;

    public void start(BundleContext context) throws Exception {
        PatchesPlugin.context = context;
        plugin = this;
        hookRegistration = context.registerService(WeavingHook.class.getName(),
                new InstrumentationWeaver(), null);
    }

    public void stop(BundleContext context) throws Exception {
        hookRegistration.unregister();
        plugin = null;
        PatchesPlugin.context = null;
    }

    /**
     * Returns the shared instance
     */
    public static PatchesPlugin getDefault() {
        return plugin;
    }

    public static BundleContext getContext() {
        if (context == null) {
            // Covers calls made outside start and stop by asking the framework for this class's
            // bundle; the result can still be null if that bundle has no context.
            context = FrameworkUtil.getBundle(PatchesPlugin.class)
                    .getBundleContext();
        }
        return context;
    }

    public static void log(final Throwable ex) {
        log(ex.getMessage(), ex);
    }

    public static void log(final String msg) {
        log(msg, DEFAULT_LOG_SEVERITY);
    }

    public static void log(String msg, Throwable ex) {
        log(msg, ex, DEFAULT_LOG_SEVERITY);
    }

    public static void log(String msg, int theIStatusSeverity) {
        log(msg, null, theIStatusSeverity);
    }

    /**
     * Params fill {0}, {1} and so on in order. For example, "Cannot find {0} and {1}" with "a" and
     * "b" logs "Cannot find a and b".
     */
    public static void log(final String message, final String... params) {
        log(MessageFormat.format(message, params), DEFAULT_LOG_SEVERITY);
    }

    public static void log(final String message, final Throwable t,
            final String... params) {
        log(MessageFormat.format(message, params), t, DEFAULT_LOG_SEVERITY);
    }

    /**
     * Logs the specified text message and exception info.
     * 
     * @param msg
     *            a descriptive message (may be <code>null</code>)
     * @param ex
     *            an exception (may be <code>null</code>)
     * @param theIStatusSeverity
     *            a valid IStatus severity code
     */
    public static void log(final String msg, final Throwable ex,
            final int theIStatusSeverity) {
        int pluginStatus = 0;
        int severity = theIStatusSeverity;
        // A severity outside the OK..CANCEL range, such as a negative one, is replaced by ERROR.
        if (severity < IStatus.OK || severity > IStatus.CANCEL) {
            severity = DEFAULT_LOG_SEVERITY;
        }
        // The plugin-specific code is always 0, and a null message is logged as "<null>".
        log(new Status(severity, PLUGIN_ID, pluginStatus, (msg != null) ? msg
                : "<null>", ex));
    }

    /**
     * Logs the specified IStatus.
     * 
     * @param theStatus
     *            a status to log
     */
    public static void log(final IStatus theStatus) {
        RuntimeLog.log(theStatus);
    }

    public static void log(final CoreException ex) {
        // The exception's own status becomes the single child of an OK MultiStatus, so both the
        // message and the nested status are logged.
        log(new MultiStatus(PatchesPlugin.PLUGIN_ID, Status.OK,
                new IStatus[] { ex.getStatus() }, ex.getMessage(), ex));
    }

    public Bundle getBundle(String symbolicName) {
        // Returns the first bundle with that name that is resolved, starting or active. Installed,
        // stopping or uninstalled ones are skipped, giving null if only those exist. Relies on the
        // static context set by start or getContext.
        for (Bundle next : context.getBundles()) {
            if (next.getSymbolicName().equals(symbolicName)
                    && isViable(next.getState()))
                return next;
        }
        return null;
    }
    
    private boolean isViable(int state) {
        if (state != Bundle.ACTIVE && state != Bundle.RESOLVED
                && state != Bundle.STARTING)
            return false;
        return true;
    }
}
