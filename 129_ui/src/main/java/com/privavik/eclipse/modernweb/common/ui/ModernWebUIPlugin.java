/*
 * Acts as the bundle activator for the modern-web UI plugin and serves its icons. start stores
 * this instance in a static field that getDefault returns, and stop clears it again. start also
 * schedules a background job that creates the project servers UI manager singleton, so bundle
 * start does not wait for it. The icon path constants double as keys in the image registry:
 * initializeImageRegistry registers them, and getImageDescriptor looks them up by the same
 * strings.
 */
package com.privavik.eclipse.modernweb.common.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.modernweb.common.ui.server.internal.NodejsProjectServersUIManagerImpl;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ModernWebUIPlugin extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.modernweb.common.ui";

    /**
     * Each IMG_/OVR_ value is a bundle-relative icon path and also the image registry key under
     * which that icon is stored.
     */
    public static final String IMG_NODEJS_WIZ = "icons/nodejs-wiz.png";

    public static final String IMG_SERVER_OVR = "icons/server-ovr.png";
    public static final String IMG_NODEJS_PROJECT_SERVERS = "icons/nodejs-server.png";
    public static final String IMG_NODEJS_PROJECT_SERVER = "icons/project-server.png";
    
    public static final String IMG_DEBUG_CONFIG = "icons/debug_config.png";
    public static final String IMG_RUN_CONFIG = "icons/run_config.png";
    
    public static final String IMG_CHROME = "icons/chrome.png";
    public static final String IMG_CHROME_RUN = "icons/chrome-run.png";
    public static final String IMG_CHROME_DEBUG = "icons/chrome-debug.png";
    
    public static final String IMG_BUILD_OK = "icons/build_ok.png";
    public static final String IMG_BUILDING = "icons/building.png";
    
    public static final String OVR_STARTED_DEBUG = "icons/server_started_debug_ovr.png"; //$NON-NLS-1$
    public static final String OVR_STARTED = "icons/server_started_ovr.png"; //$NON-NLS-1$
    

    // The shared instance
    private static ModernWebUIPlugin plugin;

    /**
     * The constructor
     */
    public ModernWebUIPlugin() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

		// The manager is created in a system job, which is hidden from the progress UI, so start
		// returns without waiting for it.
		new Job("Init plugin") {
			{
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
			    // initializes the project servers UI manager in the background
			    NodejsProjectServersUIManagerImpl.getInstance();
				return Status.OK_STATUS;
			}
		}.schedule();

    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass shutdown so that getDefault yields null while the bundle
        // is stopping.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static ModernWebUIPlugin getDefault() {
        return plugin;
    }

    /**
     * The descriptor registered under key (one of the IMG_/OVR_ paths), or null.
     */
    public ImageDescriptor getImageDescriptor(String key) {
        // ImageRegistry.getDescriptor returns null for a key that was never registered.
        return getImageRegistry().getDescriptor(key);
    }

    @Override
    protected void initializeImageRegistry(final ImageRegistry reg) {
        // A constant left out of this array is not registered, and getImageDescriptor then returns
        // null for it.
        addImagesToRegistry(reg,
                new String[] { IMG_NODEJS_WIZ, IMG_SERVER_OVR, IMG_NODEJS_PROJECT_SERVER, IMG_NODEJS_PROJECT_SERVERS,
                        IMG_DEBUG_CONFIG, IMG_RUN_CONFIG, IMG_CHROME, IMG_CHROME_RUN, IMG_CHROME_DEBUG,
                        IMG_BUILD_OK, IMG_BUILDING,
                        OVR_STARTED_DEBUG, OVR_STARTED });
    }

}
