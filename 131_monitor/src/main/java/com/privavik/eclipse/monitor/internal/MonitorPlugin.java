package com.privavik.eclipse.monitor.internal;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Main plugin class of the usage monitor (the activator of com.privavik.eclipse.monitor)
 *
 */
public class MonitorPlugin extends AbstractUIPlugin {

	/**
	 * Plugin ID string
	 */
	public static final String PLUGIN_ID = "com.privavik.eclipse.monitor"; //$NON-NLS-1$

	/**
	 * Default log severity
	 */
	public final static int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

	/* plugin instance */
	private static MonitorPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns null before start and after stop, so logging outside that window
		// fails.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// The isCreated check avoids building the manager, and reading the registry, only to
		// dispose it.
		if (MetricsManager.isCreated()) {
			MetricsManager.getInstance().dispose();
		}

		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared plugin instance.
	 */
	public static MonitorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs a message using a default severity.
	 * 
	 * @param msg
	 *            the message to log
	 */
	public void log(String msg) {
		log(msg, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Logs a formatted message at error level.
	 * 
	 * @param message
	 *            message format
	 * @param params
	 *            message parameters
	 * @see java.text.MessageFormat
	 */
	public void log(String message, String... params) {
		// Always logged at ERROR. MessageFormat treats single quotes in the pattern as escapes.
		log(MessageFormat.format(message, (Object[]) params), null, IStatus.ERROR);
	}

	/**
	 * Logs a message using the given severity.
	 * 
	 * @param msg
	 *            the message to log
	 * @param theIStatusSeverity
	 *            the message severity level
	 */
	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}

	/**
	 * Logs a throwable.
	 * 
	 * @param ex
	 *            exception to log
	 */
	public void log(Throwable ex) {
		// A null exception message becomes "<null>" in the logged status.
		log(ex.getMessage(), ex);
	}

	/**
	 * Logs a message and a throwable using default error level.
	 * 
	 * @param msg
	 *            the message to log
	 * @param ex
	 *            the exception related to the message
	 */
	public void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Logs a formatted message at error level associated with an exception.
	 * 
	 * @param message
	 *            message format
	 * @param t
	 *            exception to be logged
	 * @param params
	 *            message parameters
	 * @see java.text.MessageFormat
	 */
	public void log(String message, Throwable t, String... params) {
		log(MessageFormat.format(message, (Object[]) params), t, IStatus.ERROR);
	}

	/**
	 * Logs a throwable using given severity level.
	 * 
	 * @param msg
	 *            the message to log
	 * @param excThrowable
	 *            the exception related to the message
	 * @param theIStatusSeverity
	 *            the severity of the issue
	 */
	public void log(String msg, Throwable excThrowable, int theIStatusSeverity) {
		String message = null;
		Throwable exception = null;
		int pluginStatus = 0;
		int severity = theIStatusSeverity;

		// Normalize the message
		message = (msg != null ? msg : "<null>"); //$NON-NLS-1$

		// Set the throwable
		exception = excThrowable;

		// If a bad value was used, use the default
		if (severity < IStatus.OK || severity > IStatus.CANCEL) {
			severity = DEFAULT_LOG_SEVERITY;
		}

		// Log the exception
		getLog().log(new Status(severity, getBundle().getSymbolicName(), pluginStatus, message, exception));
	}

	public void log(IStatus theStatus) {
		getLog().log(theStatus);
	}

}
