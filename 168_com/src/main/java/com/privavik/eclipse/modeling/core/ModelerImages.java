package com.privavik.eclipse.modeling.core;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The pictures of the modelers' diagrams, by their path in the modeling bundle.
 */
public class ModelerImages {

    /** A JSP page node. */
    public static final String PALETTE_JSP_ICON24 = "icons/modeling/jsp24.gif"; //$NON-NLS-1$

    /** An XML file node. */
    public static final String PALETTE_XML_ICON24 = "icons/modeling/xml24.gif"; //$NON-NLS-1$

    /** An HTML page node. */
    public static final String PALETTE_HTML_ICON24 = "icons/modeling/html24.gif"; //$NON-NLS-1$

    private ModelerImages() {
    }

    /** The descriptor of the picture at the path, or the missing-image descriptor. */
    public static ImageDescriptor getImageDescriptor(String path) {
        URL url = ModelerImages.class.getResource("/" + path); //$NON-NLS-1$
        return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
    }
}
