/*
 * Acts as the OSGi activator and shared access point for the local web server bundle. start stores
 * the bundle context and this instance in static fields, which getContext and getDefault return,
 * and stop clears only the context. Log calls go to the base plugin log and, when enabled, are
 * also copied to the engine debug log.
 */
package com.privavik.eclipse.code.localwebserver;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;

import java.net.URL;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class LocalWebServerCorePlugin extends AbstractPrivavikPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.localwebserver";

	// The shared instance
	private static BundleContext context;
	private static LocalWebServerCorePlugin plugin;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.
	 * BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.
	 * BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}

	/**
	 * @return the shared instance
	 */
	public static LocalWebServerCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Resolves a path inside this bundle; the OSGi getEntry call returns null when no such entry
	 * exists.
	 */
	public URL getFile(String path) {
		return getBundle().getEntry(path);
	}

	/**
	 * Use this to get the workbench instance.
	 */
	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	@Override
	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		super.log(msg, ex, theIStatusSeverity);

		// also log to the engine debug log when enabled
		if (CodeCore.isEngineDebugLogEnabled()) {
			CodeCore.appendToEngineDebugLog(msg);
			if (ex != null) {
				ex.printStackTrace(CodeCore.getEngineDebugLog());
			}
		}
	}

}
