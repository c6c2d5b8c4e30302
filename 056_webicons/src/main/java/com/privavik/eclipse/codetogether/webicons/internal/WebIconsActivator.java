package com.privavik.eclipse.codetogether.webicons.internal;

import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Suppresses restricted-API warnings for the whole class.
 */
@SuppressWarnings({ "restriction" })
public class WebIconsActivator extends AbstractUIPlugin {
    public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

    public static final String CODETOGETHER_ICON = "images/codetogether-32.png";

    private static BundleContext context;
    private static WebIconsActivator instance;

    static BundleContext getContext() {
        return context;
    }

    public void start(BundleContext bundleContext) throws Exception {
        super.start(bundleContext);
        // Both statics are set here so getContext and getDefault work once the bundle has started.
        WebIconsActivator.context = bundleContext;
        instance = this;
    }

    public void stop(BundleContext bundleContext) throws Exception {
        // Only the context is cleared; getDefault keeps returning this instance after stop.
        WebIconsActivator.context = null;
        super.stop(bundleContext);
    }

    public static WebIconsActivator getDefault() {
        return instance;
    }

    // ~ Log

    public void log(String msg) {
        log(msg, null, DEFAULT_LOG_SEVERITY);
    }

    public void log(String message, String... params) {
        // The cast spreads the String[] as the format arguments rather than passing it as one
        // argument.
        log(MessageFormat.format(message, (Object[]) params), null, DEFAULT_LOG_SEVERITY);
    }

    public void log(String msg, int theIStatusSeverity) {
        log(msg, null, theIStatusSeverity);
    }

    public void log(CoreException ex) {
        // The exception's status becomes the single child of a status under this bundle's id, with
        // the exception's message on top.
        getLog()
                .log(new MultiStatus(getBundle().getSymbolicName(), IStatus.OK,
                        new IStatus[] { ex.getStatus() }, ex.getMessage(), ex));
    }

    public void log(Throwable ex) {
    	log(ex.getMessage(), ex);
    }

    public void log(String msg, Throwable ex) {
        log(msg, ex, DEFAULT_LOG_SEVERITY);
    }

    
    public void log(String message, Throwable t, String... params) {
        log(MessageFormat.format(message, (Object[]) params), t, DEFAULT_LOG_SEVERITY);
    }
    
    public void log(String msg, Throwable ex, int theIStatusSeverity) {
        int pluginStatus = IStatus.OK;
        int severity = theIStatusSeverity;
        // Only values from OK (0) to CANCEL (8) pass unchanged; for example 16 or -1 is logged as
        // ERROR.
        if (severity < IStatus.OK || severity > IStatus.CANCEL)
            severity = DEFAULT_LOG_SEVERITY;

        getLog().log(new Status(severity, getBundle().getSymbolicName(), pluginStatus,
                msg != null ? msg : "<null>", ex)); //$NON-NLS-1$
    }

    public void log(IStatus theStatus) {
        getLog().log(theStatus);
    }

    // ~ Image methods

    public Image getImage(String theKey) {
        // Lower-cased to match the keys written by addImagesToRegistry, so lookup ignores case. A
        // null key throws.
        return this.getImageRegistry().get(theKey.toLowerCase());
    }

    // AbstractUIPlugin calls this once, the first time getImageRegistry is used.
    protected void initializeImageRegistry(ImageRegistry reg) {
        addImagesToRegistry(reg, CODETOGETHER_ICON);
    }

    protected void addImagesToRegistry(ImageRegistry reg, String... paths) {
        for (String path : paths) {
            // If the file is missing from the bundle, the descriptor stored here is null.
            reg.put(path.toLowerCase(), createImageDescriptor(getBundle(), new Path(path)));
        }
    }

    // Returns null when the path is not found in the bundle.
    public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path) {
		URL url = org.eclipse.core.runtime.FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		return null;
	}
}
