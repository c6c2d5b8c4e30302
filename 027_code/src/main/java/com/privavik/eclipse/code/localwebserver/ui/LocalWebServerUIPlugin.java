/*
 * Eclipse UI plug-in activator that keeps the running instance in a static field from start to
 * stop, builds a lazily filled image registry keyed by lower-cased icon paths, and routes every
 * log overload into one method. That method clamps the severity, writes an IStatus to the plug-in
 * log and, when the engine debug log is enabled, copies the message and any stack trace there too.
 */
package com.privavik.eclipse.code.localwebserver.ui;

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
@SuppressWarnings("restriction")
public class LocalWebServerUIPlugin extends AbstractUIPlugin {

	/**
	 * Used whenever a caller gives no severity or gives one outside the IStatus range.
	 */
	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

	// The plug-in ID
	public static final String PLUGIN_ID = "com.privavik.eclipse.code.localwebserver.ui"; //$NON-NLS-1$

	// The shared instance
	private static LocalWebServerUIPlugin plugin;

	/**
	 * The constructor
	 */
	public LocalWebServerUIPlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The instance is published only after the superclass has started, and cleared in stop
		// before the superclass stops, so getDefault returns null outside that window.
		super.start(context);
		plugin = this;
	}

	/* (non-Javadoc)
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
	public static LocalWebServerUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Keys are lower-cased here and in getImage, so a lookup of "Icons/LocalServer.PNG" finds the
	 * entry stored for "icons/localserver.png".
	 */
	protected void addImagesToRegistry(ImageRegistry reg, String ... paths) {
		for (String path : paths) {
			reg.put(path.toLowerCase(), createImageDescriptor(getBundle(), new Path(path)));
		}
	}

	/**
	 * Returns null when the path does not resolve inside the bundle.
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path) {
    	URL url = FileLocator.find(bundle, path, null);
		if (url != null)
			return ImageDescriptor.createFromURL(url);
   		return null;
   	}

	public void log(String msg) {
		log(msg, DEFAULT_LOG_SEVERITY);
	}

	/**
	 * Params are filled into MessageFormat placeholders, e.g. "Port {0} busy" with "8080" gives
	 * "Port 8080 busy".
	 */
	public void log(String message, String... params) {
		log(MessageFormat.format(message, (Object[]) params), null,
				DEFAULT_LOG_SEVERITY);
	}

	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}

	/**
	 * PrivavikCoreException writes its own log entry. Any other throwable is logged with its
	 * message at the default severity.
	 */
	public void log(Throwable ex) {
		// For other throwables getMessage may be null, which the final overload logs as "<null>".
		if (ex instanceof PrivavikCoreException) {
			((PrivavikCoreException) ex).log();
		} else {
			log(ex.getMessage(), ex);
		}
	}

	public void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}

	public void log(String message, Throwable t, String... params) {
		log(MessageFormat.format(message, (Object[]) params), t,
				DEFAULT_LOG_SEVERITY);
	}

	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		// Anything below OK (0) or above CANCEL (8) falls back to ERROR, e.g. 16 or -1 become
		// ERROR.
		if (theIStatusSeverity < IStatus.OK || theIStatusSeverity > IStatus.CANCEL)
			theIStatusSeverity = DEFAULT_LOG_SEVERITY;
		getLog().log(
				new Status(theIStatusSeverity, getBundle().getSymbolicName(), IStatus.OK,
						(msg != null ? msg : "<null>"), ex)); //$NON-NLS-1$
		// The debug log gets the raw message, so a null message is passed on as null here.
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

	public Image getImage(String theKey) {
		return getImageRegistry().get(theKey.toLowerCase());
	}
	
	/**
	 * AbstractUIPlugin calls this once, the first time getImageRegistry is used.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, "icons/localserver.png");
		addImagesToRegistry(reg, "icons/npm-serve.png");
	}
}
