package com.privavik.eclipse.code.elevation.win32;

import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ElevationPlugin extends AbstractPrivavikPlugin {
    // The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.code.elevation.win32";

    /**
     * Set in start and cleared in stop, so it is null while the bundle is not active.
     */
    private static BundleContext context;
    // The shared instance
    private static ElevationPlugin plugin;

    static BundleContext getContext() {
        return context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bundleContext) throws Exception {
        ElevationPlugin.context = bundleContext;
        // Stop does not clear this, so it keeps the last started instance and is null only before
        // the first start.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bundleContext) throws Exception {
        ElevationPlugin.context = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static ElevationPlugin getDefault() {
        return plugin;
    }

    public void logwarn(String message) {
        log(new Status(IStatus.WARNING, PLUGIN_ID, message));
    }

    public void logInfo(String message) {
        log(new Status(IStatus.INFO, PLUGIN_ID, message));
    }

    /**
     * Returns null when the bundle cannot be found. Otherwise FileLocator.toFileURL gives a local
     * file URL for the entry, so the result is a plain file path.
     */
    public static File getResource(String filePath) throws URISyntaxException, IOException {
        Bundle bundle = Platform.getBundle(ElevationPlugin.PLUGIN_ID);

        if (bundle == null) {
            return null;
        }

        return new File(FileLocator.toFileURL(bundle.getEntry(filePath)).getFile());
    }
}
