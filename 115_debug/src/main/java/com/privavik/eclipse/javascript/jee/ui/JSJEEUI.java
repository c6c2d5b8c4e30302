package com.privavik.eclipse.javascript.jee.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * Activator of the JavaScript debugging support for JavaEE projects (UI).
 */
public class JSJEEUI extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.jee.ui"; //$NON-NLS-1$

	public static final String WIZBAN_LAUNCH = "icons/wizban/jsJeeDebugLaunchWiz.png"; //$NON-NLS-1$

	private static JSJEEUI plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, null before start and after stop.
	 */
	public static JSJEEUI getDefault() {
		return plugin;
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[] { WIZBAN_LAUNCH });
	}

	/**
	 * The descriptor of an image registered in initializeImageRegistry, by its path.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}
}
