/*
 * Plug-in activator that keeps the running instance in a static field between start and stop. It
 * also holds the bundle context for OSGi service lookups. Bundle images are loaded through the
 * plug-in's image registry, keyed by their path in the bundle, so each one is loaded only once.
 */
package com.privavik.eclipse.webclipse.slack;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.webclipse.slack";

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that window.
	 */
	private static Activator plugin;

    private BundleContext context;

	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
        super.start(context);
		plugin = this;
        this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
        super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

    public BundleContext getBundleContext() {
        return context;
    }

    /**
     * Resolves the service through the context saved in start, so calling this before start fails
     * because context is still null. A missing provider raises IllegalStateException instead of
     * returning null.
     */
    public <E> E getService(Class<E> clazz) {
        ServiceReference<E> sr = context.getServiceReference(clazz);
        if (sr == null)
            throw new IllegalStateException("No provider found for " + clazz.getName());
        return context.getService(sr);
    }

    public Image getSlackLogo() {
        String path;
        // Picks the dark logo variant when the workbench uses a dark theme.
        if (PlatformUIUtil.isDarkThemeUsed())
            path = "/icons/slack-eclipse-logo-dark.png";
        else
            path = "/icons/slack-eclipse-logo-1.png";
        return getImage(path);
    }

    /**
     * Returns the cached image if the registry already holds one for this path. Otherwise it
     * registers a descriptor under the path and lets the registry create the image, so repeated
     * calls share one instance. A path not found in the bundle throws IllegalArgumentException.
     */
    public Image getImage(String pathInBundle) {
        ImageRegistry registry = getImageRegistry();
        Image image = registry.get(pathInBundle);
        if (image != null)
            return image;
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
        if (id == null)
            throw new IllegalArgumentException("Could not find image " + pathInBundle);
        registry.put(pathInBundle, id);
        return registry.get(pathInBundle);
    }

    /**
     * Uses the same registry cache as getImage but hands back the descriptor without creating the
     * image.
     */
    public ImageDescriptor getImageDescriptor(String pathInBundle) {
        ImageRegistry registry = getImageRegistry();
        ImageDescriptor id = registry.getDescriptor(pathInBundle);
        if (id != null)
            return id;
        id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
        if (id == null)
            throw new IllegalArgumentException("Could not find image " + pathInBundle);
        registry.put(pathInBundle, id);
        return id;
    }

}
