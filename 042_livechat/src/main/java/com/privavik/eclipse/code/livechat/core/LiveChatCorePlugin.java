package com.privavik.eclipse.code.livechat.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the live chat core plug-in. Its static log methods write to the plug-in's log,
 * or to the platform's log when the plug-in has not been started.
 */
public class LiveChatCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.livechat.core"; //$NON-NLS-1$

	private static LiveChatCorePlugin plugin;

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

	public static LiveChatCorePlugin getDefault() {
		return plugin;
	}

	public static void log(Throwable t) {
		log(t.getMessage(), t, IStatus.ERROR);
	}

	public static void log(String message) {
		log(message, null, IStatus.ERROR);
	}

	public static void log(String message, int severity) {
		log(message, null, severity);
	}

	public static void log(String message, Throwable t) {
		log(message, t, IStatus.ERROR);
	}

	public static void log(String message, Throwable t, int severity) {
		IStatus status = new Status(severity, PLUGIN_ID, message != null ? message : "<null>", t); //$NON-NLS-1$
		ILog log = plugin != null ? plugin.getLog() : ILog.of(LiveChatCorePlugin.class);
		log.log(status);
	}
}
