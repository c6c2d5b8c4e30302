package com.privavik.eclipse.browser;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in class; the constructor publishes the instance that getDefault() and every action's icon
 * lookup depend on.
 */
public class BrowserPlugin extends AbstractUIPlugin {
   
   static final String ICONS_PATH = "icons/"; //$NON-NLS-1$
      
   // The shared instance.
   private static BrowserPlugin plugin;

   /**
    * Create the BrowserPlugin and store it for later use.
    * 
    */
   public BrowserPlugin() {
      super();
      // Until this runs, getDefault() returns null, so no icon can be looked up before the plug-in
      // is constructed.
      plugin = this;
   }

   /**
    * Returns the shared instance.
    */
   public static BrowserPlugin getDefault() {
      return plugin;
   }

  /*
   * Returns an image descriptor for the image file at the given
   * path relative to the plug-in's icons folder
   *
   * @param relativePath the path
   * @return the image descriptor
   */
  private ImageDescriptor getImageDescriptor(String relativePath) {
	  // Resolves against the install location, e.g. "go.gif" becomes <install URL>/icons/go.gif.
	  try {
	     URL installURL = getBundle().getEntry("/");
	     URL url = new URL(installURL, ICONS_PATH + relativePath);
	     return ImageDescriptor.createFromURL(url);
      } catch (MalformedURLException e) {
	  }
	  // A malformed URL is treated as a programming error: the assertion throws, so the null
	  // return below is not reached in normal use.
	  Assert.isTrue(false);
	  return null;
  }

   /**
    * Each key is the file name under icons/, and actions look icons up by exactly these keys; a
    * name not registered here yields a null descriptor from the registry.
    */
   protected void initializeImageRegistry(ImageRegistry imageRegistry) {
      super.initializeImageRegistry(imageRegistry);

      imageRegistry.put("add_favorite.gif", getImageDescriptor("add_favorite.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("add_favorite_disabled.gif", getImageDescriptor("add_favorite_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("add_favorite_hover.gif", getImageDescriptor("add_favorite_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("backward.gif", getImageDescriptor("backward.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("backward_disabled.gif", getImageDescriptor("backward_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("backward_hover.gif", getImageDescriptor("backward_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("browser.gif", getImageDescriptor("browser.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("favorite.gif", getImageDescriptor("favorite.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("favorites.gif", getImageDescriptor("favorites.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("favorites_disabled.gif", getImageDescriptor("favorites_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("favorites_dlg.gif", getImageDescriptor("favorites_dlg.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("favorites_hover.gif", getImageDescriptor("favorites_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("forward.gif", getImageDescriptor("forward.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("forward_disabled.gif", getImageDescriptor("forward_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("forward_hover.gif", getImageDescriptor("forward_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("go.gif", getImageDescriptor("go.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("go_disabled.gif", getImageDescriptor("go_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("go_hover.gif", getImageDescriptor("go_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("html.gif", getImageDescriptor("html.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("refresh.gif", getImageDescriptor("refresh.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("refresh_disabled.gif", getImageDescriptor("refresh_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("refresh_hover.gif", getImageDescriptor("refresh_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("stop.gif", getImageDescriptor("stop.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("stop_disabled.gif", getImageDescriptor("stop_disabled.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("stop_hover.gif", getImageDescriptor("stop_hover.gif")); //$NON-NLS-1$ //$NON-NLS-2$
      imageRegistry.put("view.gif", getImageDescriptor("view.gif")); //$NON-NLS-1$ //$NON-NLS-2$
   }
}
