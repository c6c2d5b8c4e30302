package com.privavik.eclipse.editor.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Plugin class for the <code>com.privavik.eclipse.editor.ui</code> bundle: the descriptor editors'
 * log and the icons under icons/ that they load by path.
 */
public class EditorCore extends AbstractPrivavikUIPlugin {

	/**
	 * The plugin identifier.
	 */
	public static final String PLUGIN_ID = "com.privavik.eclipse.editor.ui"; //$NON-NLS-1$

	/** The shared instance. */
	private static EditorCore plugin;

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

	/**
	 * Returns the shared instance, null before start and after stop.
	 */
	public static EditorCore getDefault() {
		return plugin;
	}
}
