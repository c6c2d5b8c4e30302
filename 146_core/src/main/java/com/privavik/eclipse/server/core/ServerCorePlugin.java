package com.privavik.eclipse.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

/**
 * Activator of the deployment core plug-in: holds the shared instance, logs to the platform log
 * and builds the statuses its classes report.
 */
public class ServerCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.server.core"; //$NON-NLS-1$

	private static ServerCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ServerCorePlugin getDefault() {
		return plugin;
	}

	public static IStatus createStatus(int severity, String message, Object... args) {
		return new Status(severity, PLUGIN_ID, 0, format(message, args), null);
	}

	public static IStatus createErrorStatus(String message, Object... args) {
		return createStatus(IStatus.ERROR, message, args);
	}

	public static IStatus createErrorStatus(int code, String message, Object... args) {
		return createStatus(IStatus.ERROR, code, message, args);
	}

	public static IStatus createWarningStatus(int code, String message, Object... args) {
		return createStatus(IStatus.WARNING, code, message, args);
	}

	public static IStatus createStatus(int severity, int code, String message, Object... args) {
		return new Status(severity, PLUGIN_ID, code, format(message, args), null);
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(CoreException e) {
		log(e.getStatus());
	}

	public void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, String.valueOf(e.getMessage()), e));
	}

	public void log(String message, Object[] args) {
		log(createStatus(IStatus.ERROR, message, args));
	}

	public void log(String message, Throwable e, Object[] args) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, format(message, args), e));
	}

	private static String format(String message, Object... args) {
		return args == null || args.length == 0 ? message : NLS.bind(message, args);
	}
}
