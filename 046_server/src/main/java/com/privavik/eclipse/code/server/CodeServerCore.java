/*
 * Bundle activator for the code server plug-in. start and stop keep a static singleton and bundle
 * context, and stop also shuts down the local WebSocket servers. Static helpers resolve files
 * packaged in this bundle, and can force the companion UI bundle to load one of its classes. Every
 * log call goes through the inherited plug-in log and, when the engine debug log is on, is copied
 * there as well.
 */
package com.privavik.eclipse.code.server;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;
import com.privavik.eclipse.code.server.localserver.LocalServerController;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class CodeServerCore extends AbstractPrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.server";

	/**
	 * Set at the end of start and cleared in stop, so getDefault returns null outside the active
	 * lifetime.
	 */
	private static CodeServerCore plugin;
	private static BundleContext context;

	public final static boolean JETTY = false;

	/**
	 * The context is stored before super.start runs, while the singleton is published only after
	 * it returns.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		CodeServerCore.context = context;
		super.start(context);
		plugin = this;
	}

	/**
	 * The WebSocket servers are stopped while the singleton is still set, before super.stop runs.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		CodeServerCore.context = null;

		LocalServerController.getInstance().stopWebSocketServers();

		plugin = null;
		super.stop(context);
	}

	public static CodeServerCore getDefault() {
		return plugin;
	}

	/**
	 * Loading a class from the UI bundle makes OSGi resolve and, with lazy activation, start that
	 * bundle. When the bundle is not installed, nothing happens.
	 */
	public static void ensureUIActive() {
		Bundle b = Platform.getBundle("com.privavik.eclipse.code.server.ui");
		if (b != null) {
			try {
				b.loadClass("com.privavik.eclipse.code.server.ui.CodeServerUI");
			} catch (ClassNotFoundException e) {
				// This relies on getDefault being non-null, which holds only between start and
				// stop.
				getDefault().log(e);
			}
		}
	}

	/**
	 * The path is relative to the bundle root. Bundle.getEntry returns null when no such entry
	 * exists.
	 */
	public URL getFile(String path) {
		return getBundle().getEntry(path);
	}

	/**
	 * Returns null when this bundle is not installed. FileLocator.toFileURL turns a bundle URL
	 * into a file-system URL, extracting the entry to disk if needed.
	 */
	public static File getResource(String filePath) throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			return null;
		}
		return new File(FileLocator.toFileURL(bundle.getEntry(filePath)).getFile());
	}

	/**
	 * In debug mode the message is followed by the stack trace, and both go to the same engine
	 * debug stream.
	 */
	@Override
	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		super.log(msg, ex, theIStatusSeverity);
		if (CodeCore.isEngineDebugLogEnabled()) {
			CodeCore.appendToEngineDebugLog(msg);
			if (ex != null)
				ex.printStackTrace(CodeCore.getEngineDebugLog());
		}
	}

}
