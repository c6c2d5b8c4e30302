package com.privavik.eclipse.codetogether.ui.client;

import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * The client editor plug-in: its bundle's data files and the one document provider that every
 * client editor uses, whatever provider the platform would choose for the file's content type.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.codetogether.ui.client";

	private static Activator plugin;

	private IDocumentProvider explicitDocumentProvider;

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

	public static Activator getDefault() {
		return plugin;
	}

	public synchronized IDocumentProvider getExplicitDocumentProvider() {
		if (explicitDocumentProvider == null) {
			explicitDocumentProvider = new TextFileDocumentProvider();
		}
		return explicitDocumentProvider;
	}
}
