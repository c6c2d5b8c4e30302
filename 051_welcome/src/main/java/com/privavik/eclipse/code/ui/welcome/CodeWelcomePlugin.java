package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The welcome plug-in: holds the shared instance, its bundle (images, animations and release
 * notes are read from it by path) and its log.
 */
public class CodeWelcomePlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.ui.welcome"; //$NON-NLS-1$

	private static CodeWelcomePlugin plugin;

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

	public static CodeWelcomePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns null when the bundle cannot be found. Otherwise FileLocator.toFileURL gives a local
	 * file URL for the entry, so the result is a plain file path.
	 */
	public static File getResource(String filePath) throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);

		if (bundle == null) {
			return null;
		}

		return new File(FileLocator.toFileURL(bundle.getEntry(filePath)).getFile());
	}
}
