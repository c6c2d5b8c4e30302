package com.privavik.eclipse.springframework;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard banner images of the Spring plug-in, by their path in the bundle.
 */
public class SpringImages {

    public static final String BEAN_WIZ_ICON = "icons/wizban/newbean_wiz.png"; //$NON-NLS-1$

    public static final String DATASOURCE_WIZ_ICON = "icons/wizban/newdatasource_wiz.png"; //$NON-NLS-1$

    private SpringImages() {
    }

    /** The descriptor of the image at that path in this plug-in; a missing file gives null. */
    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(SpringframeworkPlugin.PLUGIN_ID, path);
    }
}
