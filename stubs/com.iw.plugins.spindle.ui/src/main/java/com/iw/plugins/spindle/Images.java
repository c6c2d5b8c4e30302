// Stand-in for Spindle's (Tapestry tools) image registry: the plug-in's icons by file name.
package com.iw.plugins.spindle;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

public class Images {

    /** The icon icons/NAME of the plug-in; the missing-image descriptor when there is none. */
    public static ImageDescriptor getImageDescriptor(String name) {
        UIPlugin plugin = UIPlugin.getDefault();
        URL url = plugin == null ? null : plugin.getBundle().getEntry("icons/" + name); //$NON-NLS-1$
        return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
    }
}
