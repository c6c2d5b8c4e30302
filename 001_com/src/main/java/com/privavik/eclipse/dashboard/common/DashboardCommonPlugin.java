package com.privavik.eclipse.dashboard.common;

import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The activator class controls the plug-in life cycle
 */
public class DashboardCommonPlugin extends PrivavikPlugin {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.privavik.eclipse.dashboard.common"; // $NON-NLS-1$

    /**
     * HTTP header name to send with getUserAgentStr.
     */
    public final static String USER_AGENT_KEY = "User-Agent";

    /** The shared instance */
    private static DashboardCommonPlugin plugin;

    /**
     * The constructor
     */
    public DashboardCommonPlugin() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start succeeds; getDefault returns null before start and after
        // stop.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop so no caller gets a stopping instance.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static DashboardCommonPlugin getDefault() {
        return plugin;
    }

    /**
     * Uses only major and minor. For example, bundle version 2.3.1 gives "Webclipse/2.3".
     */
    public String getUserAgentStr() {
        Version version = getBundle().getVersion();
        return "Webclipse/" + version.getMajor() + "." + version.getMinor();
    }

    /**
     * Logs a throwable that is no Exception (such as an Error) at ERROR severity.
     */
    public void log(Throwable ex) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(ex.getMessage()), ex));
    }
}
