/*
 * Bundle activator that keeps static handles to the running instance and its bundle context,
 * resolves images through the plugin's image registry, and reads two static SWT Display flags by
 * reflection. getDefault returns null until start has run, and stop sets it back to null.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

@SuppressWarnings("restriction")
public class ThemingActivator extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.theming.ui";
	public static final String DEVSTYLE_THEME_ID = "com.privavik.eclipse.themes.dark";
	public static final String PREF_CODETOGETHER_ANNOUNCE_DISPLAYED = "codetogether.announce.displayed";

	private static ThemingActivator plugin;
	private static BundleContext context;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		ThemingActivator.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ThemingActivator getDefault() {
		return plugin;
	}

	/**
	 * The registry key joins bundle id and path with a dot, e.g. "org.x" and "icons/a.png" give
	 * "org.x.icons/a.png"; a missing image throws IllegalArgumentException instead of returning
	 * null.
	 */
	public Image getImage(String bundleId, String path) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(bundleId + "." + path);
		if (image != null)
			return image;

		ImageDescriptor id = imageDescriptorFromPlugin(bundleId, path);
		if (id == null) {
			throw new IllegalArgumentException("Could not find image '" + path + "' in bundle '" + bundleId + "'");
		}
		registry.put(bundleId + "." + path, id);
		return registry.get(bundleId + "." + path);
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[] { "images/download.png", "images/webclipse16.png",
				"images/angular16.png", "images/codemix16.png", "images/codetogether-16px.png",
				"images/DevStyle.png", });
	}

	/**
	 * Unlike getImage, the key is the bare path and the lookup is only in this plugin, so the two
	 * methods register the same file under different keys.
	 */
	public ImageDescriptor getImageDescriptor(String pathInBundle) {
		ImageRegistry registry = getImageRegistry();
		ImageDescriptor id = registry.getDescriptor(pathInBundle);
		if (id != null) {
			return id;
		}

		id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
		if (id == null)
			throw new IllegalArgumentException("Could not find image " + pathInBundle);
		registry.put(pathInBundle, id);
		return id;
	}

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Reads a public static boolean on Display; if this SWT has no such field or reading it fails,
	 * the answer is false.
	 */
	public boolean isDevStyleEnabled() {
		try {
			Field darkField = Display.class.getField("useReplacementIcons");
			return darkField.getBoolean(null);
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the dark colors are on: SWT's Display field that the theme tracker sets. */
	public boolean isDarkestDarkEnabled() {
		// Same reflective read as isDevStyleEnabled, with any failure taken as off.
		try {
			return Display.class.getField("useDarkestDarkColors").getBoolean(null);
		} catch (Exception e) {
			return false;
		}
	}
}
