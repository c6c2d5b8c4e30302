package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.engine.DebugEventHandler;
import com.privavik.eclipse.code.debug.model.CodeDebugSessionSynchronizer;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The debug plug-in's activator: logging, images and extension lookup for the code debugger. On
 * start it hands the engine's debug events to {@link CodeDebugService} and mirrors the engine's
 * debug sessions into Eclipse launches.
 */
public class CodeDebug extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.debug"; //$NON-NLS-1$

	private static CodeDebug plugin;

	public CodeDebug() {
		plugin = this;
	}

	public static CodeDebug getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		DebugEventHandler.setDefault((CodeDebugService) CodeDebugService.getService());
		CodeDebugService.getService().addDebugSessionLifecycleListener(new CodeDebugSessionSynchronizer());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** The extensions of this plug-in's extension point with the given simple id. */
	public static IExtension[] getExtensions(String extensionPointId) {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, extensionPointId);
		return point == null ? new IExtension[0] : point.getExtensions();
	}

	/** The image at the given path in this bundle, kept in the plug-in's image registry. */
	public Image getImage(String path) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			registry.put(path, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
			image = registry.get(path);
		}
		return image;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(t.getMessage()), t));
	}

	public void log(String message) {
		log(message, IStatus.INFO);
	}

	public void log(String message, int severity) {
		log(new Status(severity, PLUGIN_ID, message));
	}
}
