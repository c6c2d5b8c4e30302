package com.privavik.eclipse.jsf.core;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The JSF plug-in's pictures, keyed by their path in the plug-in (for example
 * "icons/obj16/bean.gif"). Images are made once and kept in one registry.
 */
public class JSFImages {

    private static ImageRegistry registry;

    /** The image of the file at path, or the missing-image picture when the plug-in has no such file. */
    public static Image getImage(String path) {
        if (registry == null) {
            registry = new ImageRegistry();
        }
        Image image = registry.get(path);
        if (image == null) {
            registry.put(path, getImageDescriptor(path));
            image = registry.get(path);
        }
        return image;
    }

    /** The descriptor of the file at path in this plug-in, or the missing-image descriptor. */
    public static ImageDescriptor getImageDescriptor(String path) {
        URL url = JSFImages.class.getResource(path.startsWith("/") ? path : "/" + path); //$NON-NLS-1$ //$NON-NLS-2$
        return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
    }
}
