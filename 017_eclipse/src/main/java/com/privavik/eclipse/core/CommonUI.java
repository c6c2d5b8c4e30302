/*
 * Plug-in activator for the common UI bundle. start runs the superclass startup and verifies jar
 * signatures through MECPListContentProvider unless PlatformUtil.isWebclipse() is true. It then
 * publishes itself as the shared instance that getDefault returns, and stop clears that instance
 * before the superclass shutdown.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.ui.preference.MECPListContentProvider;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * MyEclipse common UI plug-in.
 */
public class CommonUI extends AbstractPrivavikUIPlugin {

    /**
     * Common UI plug-in ID.
     */
    public final static String PLUGIN_ID = "com.privavik.eclipse.ui.common";

    /**
     * &quot;Localized&quot; image.
     */
    public final static String LOC_IMAGE = "icons/loc.gif";

    /**
     * Set only as the last step of start and cleared first in stop, so getDefault returns null
     * before startup finishes and once shutdown begins.
     */
    private static CommonUI plugin;

    /**
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);

        if (!PlatformUtil.isWebclipse()) {
            (new MECPListContentProvider()).verifyJarSignatures();
        }

        plugin = this;
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns activator instance.
     * 
     * @return activator
     */
    public static CommonUI getDefault() {
        return plugin;
    }

    /**
     * @see com.privavik.eclipse.core.AbstractPrivavikUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Registers the one localized icon path with the registry that the superclass supplies.
        addImagesToRegistry(reg, new String[] { LOC_IMAGE });
    }
}
