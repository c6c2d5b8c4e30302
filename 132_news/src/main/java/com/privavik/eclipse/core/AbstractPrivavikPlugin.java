package com.privavik.eclipse.core;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Base plugin whose logging helpers tag entries with the bundle's symbolic name.
 */
public class AbstractPrivavikPlugin extends Plugin {
	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

	/**
	 * Params fill MessageFormat placeholders; e.g. "Failed {0}" with "x" logs "Failed x".
	 */
	public void log(String message, String... params) {
		log(new Status(DEFAULT_LOG_SEVERITY, getBundle().getSymbolicName(),
				MessageFormat.format(message, (Object[]) params)));
	}

	/** Logs the message, its placeholders filled from params, with the exception. */
	public void log(String message, Throwable ex, String... params) {
		log(MessageFormat.format(message, (Object[]) params), ex);
	}

	public void log(Throwable ex) {
		log(new Status(DEFAULT_LOG_SEVERITY, getBundle().getSymbolicName(), IStatus.OK,
				ex.getMessage() != null ? ex.getMessage() : "<null>", ex)); //$NON-NLS-1$
	}

	public void log(IStatus theStatus) {
		getLog().log(theStatus);
	}

	public void log(String msg, Throwable ex) {
		log(new Status(DEFAULT_LOG_SEVERITY, getBundle().getSymbolicName(), IStatus.OK, msg, ex));
	}
}
