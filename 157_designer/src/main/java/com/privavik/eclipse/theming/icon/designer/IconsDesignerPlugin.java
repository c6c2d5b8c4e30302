/*
 * Bundle activator that keeps itself as the shared instance between start and stop, and serves
 * images and descriptors loaded from its own bundle. Both image methods cache by bundle path in
 * the plugin's image registry, and getService looks up OSGi services through the context saved in
 * start, so it only works after start has run.
 */
package com.privavik.eclipse.theming.icon.designer;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class IconsDesignerPlugin extends AbstractPrivavikUIPlugin {

	public IconsDesignerPlugin() {
	}

	public static final String PLUGIN_ID = "com.privavik.eclipse.theming.icon.designer";
	public static final String PRIVAVIK_LOGO = "/icons/privavik-logo.png";

	private static IconsDesignerPlugin plugin;

	/**
	 * Stores the instance and the context before anything can call getDefault or getService, since
	 * both read these fields.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		this.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault returns null once shutdown begins.
		plugin = null;
		super.stop(context);
	}

	public static IconsDesignerPlugin getDefault() {
		return plugin;
	}

	private BundleContext context;

	/**
	 * The first call for a path registers a descriptor from this bundle and lets the registry
	 * create the image. Later calls return that same registry-owned Image. An unknown path throws
	 * IllegalArgumentException.
	 */
	public Image getImage(String pathInBundle) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(pathInBundle);
		if (image != null)
			return image;

		ImageDescriptor id = imageDescriptorFromPlugin(
				IconsDesignerPlugin.PLUGIN_ID, pathInBundle);
		if (id == null) {
			throw new IllegalArgumentException("Could not find image "
					+ pathInBundle);
		}
		registry.put(pathInBundle, id);
		return registry.get(pathInBundle);
	}

	/**
	 * Uses the same registry keys as getImage, so a path first registered here is later turned
	 * into an image by getImage without a second bundle lookup.
	 */
	public ImageDescriptor getImageDescriptor(String pathInBundle) {
		ImageRegistry registry = getImageRegistry();
		ImageDescriptor id = registry.getDescriptor(pathInBundle);
		if (id != null)
			return id;

		id = imageDescriptorFromPlugin(IconsDesignerPlugin.PLUGIN_ID,
				pathInBundle);
		if (id == null) {
			throw new IllegalArgumentException("Could not find image "
					+ pathInBundle);
		}
		registry.put(pathInBundle, id);
		return id;
	}

	/**
	 * Throws IllegalStateException when no service is registered for the class.
	 */
	public <E> E getService(Class<E> clazz) {
		ServiceReference<E> sr = context.getServiceReference(clazz);
		if (sr == null) {
			throw new IllegalStateException("No provider found for "
					+ clazz.getName());
		}
		return context.getService(sr);
	}

}
