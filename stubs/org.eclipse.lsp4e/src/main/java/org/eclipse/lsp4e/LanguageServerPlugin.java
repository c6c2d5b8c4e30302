/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.LanguageServerPlugin (LSP4E is not served by Maven Central):
 * the bundle's activator, with only the members the project's parts call.
 */
package org.eclipse.lsp4e;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LanguageServerPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.lsp4e"; //$NON-NLS-1$

	private static LanguageServerPlugin plugin;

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

	public static LanguageServerPlugin getDefault() {
		return plugin;
	}

	/** Writes the error to this bundle's log. */
	public static void logError(Throwable t) {
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(t.getMessage()), t));
		}
	}
}
