/*
 * Plug-in activator that holds the shared instance while the bundle is running and declares the
 * explorer view id and the icon paths. The shared instance is set in start and cleared in stop, so
 * getDefault returns null before start and after stop. Each icon path is also the key under which
 * it is put into the image registry, and getImageDescriptor looks descriptors up by that same key.
 * The actions and views use these keys to get their toolbar images.
 */
package com.privavik.eclipse.rest.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class RestUiPlugin extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.rest.ui"; //$NON-NLS-1$

    public final static String REST_VIEW_ID = "com.privavik.eclipse.ws.jaxrs.explorer.view";
    
    // The shared instance
    private static RestUiPlugin plugin;

    /**
     * Each path is relative to the bundle and also serves as its registry key. Adding an icon
     * means adding a constant here and adding it to the array in initializeImageRegistry, or
     * getImageDescriptor returns nothing for it.
     */
    public final static String IMG_REST_CONTENT = "icons/rest-ws.png";
    public final static String IMG_REST_NODE = "icons/rest.gif";
    public final static String IMG_LOADING = "icons/loading.png";
    public final static String IMG_NODE = "icons/node.png";
    public final static String IMG_METHOD = "icons/method.gif";

    public final static String IMG_GET = "icons/get.png";
    public final static String IMG_POST = "icons/post.png";
    public final static String IMG_PUT = "icons/put.png";
    public final static String IMG_DELETE = "icons/delete.png";
    public final static String IMG_HEAD = "icons/head.png";

    public final static String IMG_TREE = "icons/tree_mode.png";
    public final static String IMG_FLAT = "icons/flat_mode.png";


	/**
	 * The constructor
	 */
	public RestUiPlugin() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.core.AbstractPrivavikUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after the superclass has started, so callers of
		// getDefault see a started plug-in.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.core.AbstractPrivavikUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared reference is cleared before the superclass stops, so later callers get null
		// instead of a plug-in that is shutting down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static RestUiPlugin getDefault() {
		return plugin;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.core.AbstractPrivavikUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
        // Every icon constant is registered in one call through the superclass helper. The order
        // of the array has no effect on lookup, because each entry is keyed by its own path.
        addImagesToRegistry(reg, new String[] { IMG_REST_CONTENT, IMG_REST_NODE, IMG_LOADING, IMG_NODE,
                                                IMG_METHOD, IMG_DELETE, IMG_GET, IMG_HEAD, IMG_POST, IMG_PUT, IMG_TREE, IMG_FLAT });	    
	}

	/**
	 * The descriptor registered under the key (one of the IMG_ paths), or null.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		// The registry is created lazily by the platform on first access, and that first access
		// triggers initializeImageRegistry.
		return getImageRegistry().getDescriptor(key);
	}
	
}
