package com.privavik.eclipse.tutorial.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the tutorial core plug-in, which declares the tutorialParticipant and
 * tutorialRequirements extension points.
 */
public class TutorialCore extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.tutorial.core"; //$NON-NLS-1$

	private static TutorialCore plugin;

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

	public static TutorialCore getDefault() {
		return plugin;
	}

	/**
	 * Logs an error; the throwable may be null.
	 */
	public static void log(String message, Throwable e) {
		ILog.of(TutorialCore.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

}
