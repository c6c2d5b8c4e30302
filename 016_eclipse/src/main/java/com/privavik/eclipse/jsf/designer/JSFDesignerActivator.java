package com.privavik.eclipse.jsf.designer;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JSFDesignerActivator extends AbstractPrivavikUIPlugin {
	/**
	 * Bundle identifier; also used as the plug-in id on every status that log() records.
	 */
	public static final String PLUGIN_ID = "com.privavik.eclipse.jsf.designer";
	
	public static final String IMG_ACTION_REFRESH = "icons/sync.gif"; //$NON-NLS-1$

	// The shared instance.
	private static JSFDesignerActivator plugin;
	
	/**
	 * The constructor.
	 */
	public JSFDesignerActivator() {
		// The workbench constructs the activator once, so getDefault() returns this instance from
		// here on.
		plugin = this;
	}
	
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault() returns null from here until a new
		// instance is constructed.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static JSFDesignerActivator getDefault() {
		return plugin;
	}
	
	public static void log(String string, Exception e) {
		JSFDesignerActivator.getDefault().getLog().log(
				new Status(IStatus.ERROR, JSFDesignerActivator.PLUGIN_ID, 0, string,
								e));
	}

	public static void log(Exception e) {
		// The exception's localized message becomes the status text and may be null.
		log(e.getLocalizedMessage(), e);
	}
	
	/**
	 * The icon path is also its registry key, which RefreshAction uses to look up the descriptor.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[] {
				IMG_ACTION_REFRESH,
		});
	}
	
}
