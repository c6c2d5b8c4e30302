/*
 * Bundle activator for the dev-search plugin. start publishes this instance as the shared default
 * and keeps the bundle context, and stop clears the default, so getDefault returns null outside
 * that window. It also registers the Google icon in the image registry and looks up OSGi services
 * through the stored context.
 */
package com.privavik.eclipse.webclipse.devsearch.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class DevSearchPlugin extends AbstractPrivavikUIPlugin {
	
	public static final String PLUGIN_ID = "com.privavik.eclipse.webclipse.devsearch"; //$NON-NLS-1$

	// The shared instance.
	private static DevSearchPlugin plugin;
	
	public static final String GOOGLE_ICON = "icons/google.png";

	private BundleContext context;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		this.context = context;
	}
	
	public BundleContext getBundleContext(){
		return context;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static DevSearchPlugin getDefault() {
		return plugin;
	}

	
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[]{ GOOGLE_ICON });
	}

	/**
	 * Gets the service, or throws an IllegalStateException.
	 */
	public <E> E getService(Class<E> clazz) {
		// getServiceReference returns null when no service of that type is registered, and that
		// case becomes an IllegalStateException naming the class.
		ServiceReference<E> sr = context.getServiceReference(clazz);
		if (sr == null)
			throw new IllegalStateException("No provider found for " + clazz.getName());
		
		return context.getService(sr);
	}
}
