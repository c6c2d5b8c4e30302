package com.privavik.eclipse.core;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base UI plugin whose logging helpers tag entries with the bundle's symbolic name, and whose
 * image registry holds the bundle's images under their bundle-relative paths.
 */
public class AbstractPrivavikUIPlugin extends AbstractUIPlugin {
	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

	public void log(String msg) {
		log(msg, null, DEFAULT_LOG_SEVERITY);
	}

	public void log(String message, String... params) {
		log(MessageFormat.format(message, (Object[]) params), null, DEFAULT_LOG_SEVERITY);
	}

	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}

	public void log(CoreException ex) {
		getLog().log(new MultiStatus(getBundle().getSymbolicName(), IStatus.OK, new IStatus[] { ex.getStatus() },
				ex.getMessage(), ex));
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
		// Severities outside OK..CANCEL fall back to ERROR; a null message is logged as "<null>".
		if (theIStatusSeverity < IStatus.OK || theIStatusSeverity > IStatus.CANCEL)
			theIStatusSeverity = DEFAULT_LOG_SEVERITY;
		getLog().log(new Status(theIStatusSeverity, getBundle().getSymbolicName(), IStatus.OK,
				msg != null ? msg : "<null>", ex)); //$NON-NLS-1$
	}

	public void log(IStatus theStatus) {
		getLog().log(theStatus);
	}

	/**
	 * Registers each bundle-relative image path under the path itself, e.g. "resources/clear.gif".
	 */
	protected void addImagesToRegistry(ImageRegistry reg, String... paths) {
		for (String path : paths) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(getBundle().getSymbolicName(), path);
			if (descriptor != null)
				reg.put(path, descriptor);
		}
	}

	/**
	 * The image registered under the key, or null.
	 */
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/**
	 * The descriptor registered under the key, or null.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}
}
