package com.privavik.myeclipse.perspective;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The perspective plug-in's shared instance: logs to the log of the bundle that holds it.
 */
public class PerspectivePlugin {

	public static final String PLUGIN_ID = "com.privavik.myeclipse.perspective"; //$NON-NLS-1$

	private static final PerspectivePlugin DEFAULT = new PerspectivePlugin();

	public static PerspectivePlugin getDefault() {
		return DEFAULT;
	}

	/** The perspective plug-in's bundle (its icons); the bundle that holds this class when none has its id. */
	public Bundle getBundle() {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		return bundle != null ? bundle : FrameworkUtil.getBundle(PerspectivePlugin.class);
	}

	/** Logs an error; outside a running platform it goes to standard error. */
	public void log(String message, Throwable t) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, t);
		Bundle bundle = FrameworkUtil.getBundle(PerspectivePlugin.class);
		if (bundle != null) {
			ILog log = Platform.getLog(bundle);
			log.log(status);
		} else {
			System.err.println(message);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}
}
