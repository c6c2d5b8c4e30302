/*
 * Serves as the UI plugin activator. The constructor records the instance in a static field that
 * getDefault exposes, and initializeImageRegistry fills the shared image registry with toolbar
 * icons loaded from the bundle's icons folder. HTMLView reaches the preference store through
 * getDefault and falls back to HOME_PAGE_URL when no home preference is set.
 */
package com.privavik.eclipse.browser;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plugin activator for the Browser plugin.
 */
public class BrowserPlugin extends AbstractUIPlugin {
	
	/**
	 * Set by the constructor, so getDefault returns null until the platform has instantiated the
	 * plugin.
	 */
	private static BrowserPlugin plugin;
	
	/**
	 * Fallback start page that HTMLView loads when the "browser.home" preference is empty.
	 */
	public static final String HOME_PAGE_URL = "http://www.ide-home.example/ContentExpress-display-ceid-95.html";
	
	/**
	 * Creates a new plugin instance
	 */
	public BrowserPlugin() {
		super();
		plugin = this;
	}
	
	/**
	 * Returns the plugin instance
	 * @return BrowserPlugin
	 */
	public static BrowserPlugin getDefault() {
		return plugin;
	}
	
	private ImageDescriptor getImageDescriptor(String relativePath) {
		String iconPath = "icons/";
		try {
			// Resolves the icon path against the bundle's root entry, so "stop.gif" becomes the
			// root entry plus icons/stop.gif.
			URL installURL = getBundle().getEntry("/");
			URL url = new URL(installURL, iconPath + relativePath);
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			// Assert.isTrue(false) throws an AssertionFailedException, so a malformed path
			// surfaces as a runtime failure; the return only satisfies the compiler.
			Assert.isTrue(false);
			return null;
		}			
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(ImageRegistry)
	 */
	protected void initializeImageRegistry(ImageRegistry imageRegistry) {
		// Calling super first keeps any images the base class registers before the icons are
		// added.
		super.initializeImageRegistry(imageRegistry);

		// Each key is the file name itself, suffix included, so callers look icons up as
		// "go_hover.gif" and not "go_hover"; most buttons come in plain, _disabled and _hover
		// variants.
		imageRegistry.put("add_favorite.gif", getImageDescriptor("add_favorite.gif"));
		imageRegistry.put("add_favorite_disabled.gif", getImageDescriptor("add_favorite_disabled.gif"));
		imageRegistry.put("add_favorite_hover.gif", getImageDescriptor("add_favorite_hover.gif"));
		imageRegistry.put("backward.gif", getImageDescriptor("backward.gif"));
		imageRegistry.put("backward_disabled.gif", getImageDescriptor("backward_disabled.gif"));
		imageRegistry.put("backward_hover.gif", getImageDescriptor("backward_hover.gif"));
		imageRegistry.put("browser.gif", getImageDescriptor("browser.gif"));
		imageRegistry.put("favorite.gif", getImageDescriptor("favorite.gif"));
		imageRegistry.put("favorites.gif", getImageDescriptor("favorites.gif"));
		imageRegistry.put("favorites_disabled.gif", getImageDescriptor("favorites_disabled.gif"));
		imageRegistry.put("favorites_dlg.gif", getImageDescriptor("favorites_dlg.gif"));
		imageRegistry.put("favorites_hover.gif", getImageDescriptor("favorites_hover.gif"));
		imageRegistry.put("forward.gif", getImageDescriptor("forward.gif"));
		imageRegistry.put("forward_disabled.gif", getImageDescriptor("forward_disabled.gif"));
		imageRegistry.put("forward_hover.gif", getImageDescriptor("forward_hover.gif"));
		imageRegistry.put("go.gif", getImageDescriptor("go.gif"));
		imageRegistry.put("go_disabled.gif", getImageDescriptor("go_disabled.gif"));
		imageRegistry.put("go_hover.gif", getImageDescriptor("go_hover.gif"));
		imageRegistry.put("html.gif", getImageDescriptor("html.gif"));
		imageRegistry.put("refresh.gif", getImageDescriptor("refresh.gif"));
		imageRegistry.put("refresh_disabled.gif", getImageDescriptor("refresh_disabled.gif"));
		imageRegistry.put("refresh_hover.gif", getImageDescriptor("refresh_hover.gif"));
		imageRegistry.put("stop.gif", getImageDescriptor("stop.gif"));
		imageRegistry.put("stop_disabled.gif", getImageDescriptor("stop_disabled.gif"));
		imageRegistry.put("stop_hover.gif", getImageDescriptor("stop_hover.gif"));
		imageRegistry.put("view.gif", getImageDescriptor("view.gif"));
	}

}
