package com.privavik.eclipse.javascript.jsdt;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class JSDTCorePlugin extends Plugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.jsdt"; //$NON-NLS-1$
    
    /** default log severity */
	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;
    
    // The shared instance
    private static JSDTCorePlugin plugin;

    public static boolean DEBUG_LOG = false;
    
	/**
	 * Null means not computed yet; isNeonJSDT fills it on first call.
	 */
	private static Boolean NEON_JSDT;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // getDefault returns null until start has run and again once stop begins.
        plugin = this;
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
    public static JSDTCorePlugin getDefault() {
        return plugin;
    }

	/**
	 * Returns whether the installed JSDT core bundle has major version 2 or later;
	 * the result is computed once and cached.
	 */
	public static boolean isNeonJSDT() {
		if(NEON_JSDT == null) {
			Bundle bundle = Platform.getBundle("org.eclipse.wst.jsdt.core");
			// For example, 1.x gives false and 2.0 gives true. A missing bundle also gives false.
			NEON_JSDT = bundle != null && bundle.getVersion().getMajor() >= 2;
		}
		return NEON_JSDT;
	}
    
    
	/**
	 * @param msg message as a String
	 */
	public void log(String msg) {
		// A call with only a message binds to this overload rather than the varargs one, so plain
		// text never passes through MessageFormat.
		log(msg, null, DEFAULT_LOG_SEVERITY);
	}
	
	/**
	 * Logs a message formatted with {@link MessageFormat}.
	 * @param msg message pattern
	 * @param params pattern arguments
	 */
	public void log(String msg, String... params) {
		// Placeholders {0}, {1}… take params in order. Single quotes in the pattern act as escapes
		// and are dropped.
		String message = MessageFormat.format(msg, (Object[])params);
		log(message, null, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * @param msg
	 * @param theIStatusSeverity 
	 */
	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}
	
	public void log(CoreException ex) {
       // The exception's own status becomes the single child, under code 0 and this bundle's name.
       getLog().log(new MultiStatus(getBundle().getSymbolicName(), 0,
        		new IStatus[] { ex.getStatus() }, ex.getMessage(), ex));
    }
	
	public void log(Throwable ex) {
		// Binds to the two-argument overload, not the varargs one. A null message ends up logged
		// as "<null>".
		log(ex.getMessage(), ex);
	}

	public void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}
	
	/**
	 * Logs a message formatted with {@link MessageFormat}, with an exception.
	 * @param msg message pattern
	 * @param ex exception to log
	 * @param params pattern arguments
	 */
	public void log(String msg, Throwable ex, String... params) {
		String message = MessageFormat.format(msg, (Object[])params);
		log(message, ex, DEFAULT_LOG_SEVERITY);
	}
	
	/**
	 * @param msg
	 * @param ex
	 * @param theIStatusSeverity 
	 */
	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		int pluginStatus = 0;
		int severity = theIStatusSeverity;
		// Values from OK (0) to CANCEL (8) pass through, so 3 passes unchanged, while -1 or 9
		// become ERROR.
		if(severity < IStatus.OK || severity > IStatus.CANCEL)
			severity = DEFAULT_LOG_SEVERITY;
		getLog().log(new Status(severity, getBundle().getSymbolicName(), pluginStatus, msg != null ? msg : "<null>", ex));
	}
	
}
