/*
 * Holds the image editor's icon keys and fills the plugin's image registry with them. Lookups by
 * key go through the registry owned by the current ImageEditorPlugin instance, so they need the
 * plugin started and its registry initialized.
 */
package com.privavik.eclipse.imageeditor;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class IMEImages {

    public static final String NEW_IMAGE_FILE = "new_image_file";
    
    protected static void initializeImageRegistry(ImageRegistry reg)    {
        ImageDescriptor descriptor = null;
        URL url = null;
        // Any failure in finding the bundle root or building the URL is swallowed. NEW_IMAGE_FILE
        // then stays unregistered, and getImage returns null for it.
        try {
            URL installURL = ImageEditorPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
            // Set up the new image wizard icon
            url = new URL(installURL, "icons/wizban/image.gif"); //$NON-NLS-1$
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(NEW_IMAGE_FILE, descriptor);
        } catch (Exception e) {
            // keep going
        }
    }
    
    public static Image getImage(String theKey)  {
        return getImageRegistry().get(theKey);
    }
    
    public static ImageDescriptor getImageDescriptor(String theKey)  {
        return getImageRegistry().getDescriptor(theKey);
    }

    protected static ImageRegistry getImageRegistry()   {
        return ImageEditorPlugin.getDefault().getImageRegistry();
    }

    
}
