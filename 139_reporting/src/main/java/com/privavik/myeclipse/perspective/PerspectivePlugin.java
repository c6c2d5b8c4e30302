package com.privavik.myeclipse.perspective;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The perspective plug-in's shared instance: logs to the log of the bundle that holds it.
 */
public class PerspectivePlugin {

	public static final String PLUGIN_ID = "com.privavik.myeclipse.perspective"; //$NON-NLS-1$

	private static final PerspectivePlugin DEFAULT = new PerspectivePlugin();

	public static PerspectivePlugin getDefault() {
		return DEFAULT;
	}

	/** The perspective plug-in's bundle (its icons); the bundle that holds this class when none has its id. */
	public Bundle getBundle() {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		return bundle != null ? bundle : FrameworkUtil.getBundle(PerspectivePlugin.class);
	}

	private ImageRegistry imageRegistry;

	/** The image at the path in the perspective plug-in's bundle, made once and kept (a missing one shows as the missing image). */
	public Image getImage(String path) {
		if (imageRegistry == null)
			imageRegistry = new ImageRegistry();
		Image image = imageRegistry.get(path);
		if (image == null) {
			Bundle bundle = getBundle();
			java.net.URL url = bundle != null ? bundle.getEntry(path) : null;
			imageRegistry.put(path, url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor());
			image = imageRegistry.get(path);
		}
		return image;
	}

	/** Logs an error; outside a running platform it goes to standard error. */
	public void log(String message, Throwable t) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, t);
		Bundle bundle = FrameworkUtil.getBundle(PerspectivePlugin.class);
		if (bundle != null) {
			ILog log = Platform.getLog(bundle);
			log.log(status);
		} else {
			System.err.println(message);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}
}
