/*
 * Plug-in activator that keeps a static shared instance for the time between start and stop. It
 * registers bundle images under lower-cased path keys. It funnels every logging overload into
 * log(msg, ex, severity). That method writes a Status to the platform log and, when enabled,
 * mirrors the message and stack trace into the engine debug log. A PrivavikCoreException is the
 * exception: it is left to log itself.
 */
package com.privavik.eclipse.code.angular.ui;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class AngularUI extends AbstractUIPlugin {

	// The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.code.angular.ui"; //$NON-NLS-1$

    /**
     * Used by every overload that takes no severity, and as the replacement for an out-of-range
     * severity.
     */
    public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

    // The shared instance
    private static AngularUI plugin;
	
	/**
	 * The constructor
	 */
	public AngularUI() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null before start and after
		// stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static AngularUI getDefault() {
		return plugin;
	}
	
	/**
	 * Keys are lower-cased to match the lookup in getImage, e.g. "images/Angular16.png" is stored
	 * as "images/angular16.png". A path missing from the bundle stores a null descriptor.
	 */
	protected void addImagesToRegistry(ImageRegistry reg, String... paths) {		
		for (String path : paths) { 
			reg.put(path.toLowerCase(), createImageDescriptor(getBundle(), new Path(path)));
		}			
	}
	
	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path) {
		// FileLocator.find returns null when the path is not in the bundle, and the null is passed
		// on to the caller.
		URL url= FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		return null;
	}

	public void log(String msg) {
		log(msg, DEFAULT_LOG_SEVERITY);
	}
	
	/**
	 * The message is a MessageFormat pattern, e.g. ("Cannot create {0}", "dir") logs "Cannot
	 * create dir".
	 */
	public void log(String message, String...params) {
		log(MessageFormat.format(message, params), null, DEFAULT_LOG_SEVERITY);
	}

	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}

	/**
	 * A PrivavikCoreException logs itself; any other throwable is logged with its own message at
	 * ERROR severity.
	 */
	public void log(Throwable ex) {
		if (ex instanceof PrivavikCoreException) {
			((PrivavikCoreException) ex).log();
		} else {
			log(ex.getMessage(), ex);
		}
	}

	public void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}

	public void log(String message, Throwable t, String...params) {
		log(MessageFormat.format(message, params), t, DEFAULT_LOG_SEVERITY);
	}
	
	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		int pluginStatus = IStatus.OK;
		int severity = theIStatusSeverity;

		// Only values outside OK (0) to CANCEL (8) are replaced, e.g. -1 or 16 becomes ERROR; an
		// in-range value passes through unchanged.
		if (severity < IStatus.OK || severity > IStatus.CANCEL) {
			severity = DEFAULT_LOG_SEVERITY;
		}
		// A null message becomes "<null>" in the status, but the debug log below still receives
		// the raw message.
		getLog().log(
				new Status(severity, getBundle().getSymbolicName(),
						pluginStatus, msg != null ? msg : "<null>", ex)); //$NON-NLS-1$
		
		if (CodeCore.isEngineDebugLogEnabled()) {
			CodeCore.appendToEngineDebugLog(msg);
			if (ex != null) {
				ex.printStackTrace(CodeCore.getEngineDebugLog());
			}
		}						
	}

	public void log(IStatus theStatus) {
		getLog().log(theStatus);
	}
	
	/**
	 * Lower-cased for the same reason as the registry keys, so lookups ignore case.
	 */
	public Image getImage(String theKey) {
		return getImageRegistry().get(theKey.toLowerCase());
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {	
		addImagesToRegistry(reg, "images/angular_wiz.png");
		addImagesToRegistry(reg, "images/angular16.png");
	}
	
}
