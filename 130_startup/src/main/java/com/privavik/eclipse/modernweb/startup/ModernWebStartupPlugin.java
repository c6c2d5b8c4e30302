package com.privavik.eclipse.modernweb.startup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("restriction")
public class ModernWebStartupPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.privavik.eclipse.modernweb.startup"; //$NON-NLS-1$

	// The shared instance
	private static ModernWebStartupPlugin plugin;
	
	// The shared context
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() is non-null only between start and stop. Every log method dereferences it
		// and throws NullPointerException outside that window.
		plugin = this;
		ModernWebStartupPlugin.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so logging stops resolving this instance while it shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Adds the given <code>status</code> to <code>ModernWebStartupPlugin</code> log.
	 *
	 * @param status
	 *            An <code>IStatus</code> object
	 */
	static public void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Adds the given <code>throwable</code> to <code>ModernWebStartupPlugin</code> log.
	 * An IStatus object with the severity <code>IStatus.ERROR</code> is created.
	 * The <code>throwable's</code> messages is added as a message to the status.
	 *
	 * @param e The associated <code>throwable<code>
	 */
	static public void log(Throwable e) {
		// A throwable without a message still gets a non-null status text.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 
				e.getMessage() != null ? e.getMessage() : "Unexpected exception", 
						e));
	}
	
	/**
	 * Logs the given message with severity IStatus.ERROR.
	 *
	 *  @param msg a <code>String</code> message
	 */
	static public void log(String msg) {
		log(msg, IStatus.ERROR);
	}

	/**
	 * Logs the given message.
	 *
	 *@param msg a <code>String</code> message
	 *@param theIStatusSeverity severity level from IStatus 
	 * values. Therefore, any of the following severity levels are checked :
	 *- IStatus.OK 
	 *- IStatus.INFO
	 *- IStatus.WARNING
	 *- IStatus.ERROR
	 */
	static public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);		
	}

	/**
	 * Logs the given throwable and message.
	 *
	 *@param msg a <code>String</code> message
	 *@param ex The associated <code>throwable<code>
	 *@param theIStatusSeverity severity level from IStatus 
	 * values. Therefore, any of the following severity levels are checked :
	 *- IStatus.OK 
	 *- IStatus.INFO
	 *- IStatus.WARNING
	 *- IStatus.ERROR
	 */
	static public void log(String msg, Throwable ex, int theIStatusSeverity) {
		int severity = theIStatusSeverity;
		
		// if the given severity is invalid
		if (severity < IStatus.OK || severity > IStatus.CANCEL) {
			severity = IStatus.ERROR;
		}

		// The plug-in's bundle symbolic name is used as the plug-in id, with code 0.
		log(new Status(severity, ModernWebStartupPlugin.getDefault().getBundle().getSymbolicName(), 0, 
				msg != null ? msg : "<null>",
						ex));
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ModernWebStartupPlugin getDefault() {
		return plugin;
	}

	public static IStatus createWarningStatus(String message) {
		// These factories use only PLUGIN_ID and work without a started plug-in.
		return new Status(Status.WARNING, PLUGIN_ID, message);
	}

	public static IStatus createErrorStatus(String message) {
		return new Status(Status.ERROR, PLUGIN_ID, message);
	}

	public static IStatus createErrorStatus(String message, CoreException e) {
		return new Status(Status.ERROR, PLUGIN_ID, message, e);
	}

}
