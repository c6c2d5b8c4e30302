package com.privavik.eclipse.rest.jaxrs.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class JaxRsUiPlugin extends AbstractPrivavikUIPlugin {

    /**
     * Image keys are bundle-relative paths. A new key must also be listed in
     * initializeImageRegistry.
     */
    public static final String IMG_REST_SUBRES_LOC = "icons/subres-loc.png";

    public static final String IMG_REST_JAXRS = "icons/rest-jaxrs.png";

    // The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.rest.jaxrs.ui"; //$NON-NLS-1$

    // The shared instance
    private static JaxRsUiPlugin plugin;

    /**
     * The constructor
     */
    public JaxRsUiPlugin() {
        super();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // getDefault returns null until start has run.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops, so getDefault is already null during shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static JaxRsUiPlugin getDefault() {
        return plugin;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        addImagesToRegistry(reg, new String[] { IMG_REST_JAXRS,
                IMG_REST_SUBRES_LOC });
    }
}
