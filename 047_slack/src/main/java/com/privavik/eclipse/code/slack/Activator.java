/*
 * Acts as the plug-in singleton: start records the instance and the bundle context that
 * getDefault, getBundleContext and getService depend on, so they return null or fail before start,
 * and getDefault returns null again after stop. Images are loaded from the bundle on first request
 * and cached in the plug-in's image registry, keyed by their bundle path, which then owns them.
 */
package com.privavik.eclipse.code.slack;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.code.slack";
	private static Activator plugin;
	private BundleContext context;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start returns, so a failure there leaves getDefault returning
		// null.
		plugin = this;
		this.context = context;
		
		// When the bundle com.privavik.eclipse.webclipse.slack is installed, the two preference
		// nodes at these paths are removed from the workbench preference dialog.
		if (Platform.getBundle("com.privavik.eclipse.webclipse.slack") != null) {
			// PlatformUI.getWorkbench throws if the workbench is not running, so this pruning
			// assumes the bundle starts after the workbench.
			PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
			pm.remove("com.privavik.eclipse.preferencepage.tools/com.privavik.eclipse.code.slack.ui.PreferencesPage1");
			pm.remove("com.privavik.eclipse.code.ui.preferences.base/com.privavik.eclipse.code.ui.preferences.miscellaneous/com.privavik.eclipse.code.slack");
			
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public BundleContext getBundleContext() {
		return context;
	}

	/**
	 * Returns an OSGi service implementation, or throws ISE
	 * if not found.
	 * 
	 * @param clazz The service _class/_interface.
	 */
	public <E> E getService(Class<E> clazz) {
		// Uses the context stored in start, so calling this before start fails on a null context.
		ServiceReference<E> sr = context.getServiceReference(clazz);
		if (sr == null) {
			throw new IllegalStateException("No provider found for "
					+ clazz.getName());
		}
		return context.getService(sr);
	}

	public Image getSlackLogo() {
		// Both logo variants go through the same path-keyed cache, so switching themes loads each
		// variant at most once.
		return getImage(PlatformUIUtil.isDarkThemeUsed() ? "/icons/slack-eclipse-logo-dark.png" : "/icons/slack-eclipse-logo-1.png");
	}

    
	public Image getImage(String pathInBundle) {
		ImageRegistry registry = getImageRegistry();
        // A hit returns the shared image; on a miss the descriptor is registered and the registry
        // creates the image on the following get.
        Image image = registry.get(pathInBundle);
        if (image != null)
			return image;
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
		if (id == null) {
			throw new IllegalArgumentException(
					"Could not find image " + pathInBundle);
        }
		registry.put(pathInBundle, id);
		return registry.get(pathInBundle);
	}

	public ImageDescriptor getImageDescriptor(String pathInBundle) {
		ImageRegistry registry = getImageRegistry();
        ImageDescriptor id = registry.getDescriptor(pathInBundle);
        if (id != null) {
			return id;
        }
		// Same lookup-then-register path as getImage, but returns the descriptor without forcing
		// an image to be created.
		id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
		if (id == null)
			throw new IllegalArgumentException("Could not find image " + pathInBundle);
		registry.put(pathInBundle, id);
		return id;
	}


}
