/*
 * Activator for the terminal-plus bundle: it publishes itself through getDefault between start and
 * stop and registers the idle and running terminal icons. It lazily resolves instance and default
 * preference nodes named by the bundle's symbolic name.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class TerminalPlusPlugin extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.code.ui.terminal.plus";

    public static final String IMG_TERMINAL_IDLE = "icons/terminal-idle16.png";

	public static final String IMG_TERMINAL_RUN = "icons/terminal-run16.png";

	private static TerminalPlusPlugin plugin;

	private IEclipsePreferences preferences;

	private IEclipsePreferences defaultPreferences;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault returns null afterwards; callers such
		// as the initializer job's error logging only work while the bundle is active.
		plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, IMG_TERMINAL_IDLE, IMG_TERMINAL_RUN);
	}

	public static TerminalPlusPlugin getDefault() {
		return plugin;
	}

	/**
	 * The node is looked up on the first call and cached for later ones.
	 */
	public IEclipsePreferences getPreferences() {
		if (preferences == null) {
			preferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
		}

		return preferences;
	}

	public IEclipsePreferences getDefaultPreferences() {
		if (defaultPreferences == null) {
			defaultPreferences = DefaultScope.INSTANCE.getNode(getBundle().getSymbolicName());
		}
		return defaultPreferences;
	}

	/**
	 * Logs through the superclass and, when the engine debug log is enabled, also appends the
	 * message and any stack trace there, so plugin errors appear next to engine output.
	 */
	@Override
	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		super.log(msg, ex, theIStatusSeverity);
		if (CodeCore.isEngineDebugLogEnabled()) {
			CodeCore.appendToEngineDebugLog(msg);
			if (ex != null) {
				ex.printStackTrace(CodeCore.getEngineDebugLog());
			}
		}
	}
}
