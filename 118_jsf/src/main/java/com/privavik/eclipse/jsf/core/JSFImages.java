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

    public static final String APPLICATION_WIZ_ICON = "icons/obj16/application.gif"; //$NON-NLS-1$
    public static final String ATTRIBUTE_WIZ_ICON = "icons/obj16/attribute.gif"; //$NON-NLS-1$
    public static final String COMPONENT_WIZ_ICON = "icons/obj16/component.gif"; //$NON-NLS-1$
    public static final String CONVERTER_WIZ_ICON = "icons/obj16/converter.gif"; //$NON-NLS-1$
    public static final String FACTORY_WIZ_ICON = "icons/obj16/factory.gif"; //$NON-NLS-1$
    public static final String LIFECYCLE_WIZ_ICON = "icons/obj16/lifecycle.gif"; //$NON-NLS-1$
    public static final String MANAGEDBEAN_WIZ_ICON = "icons/obj16/bean.gif"; //$NON-NLS-1$
    public static final String NAVCASE_WIZ_ICON = "icons/obj16/navcase.gif"; //$NON-NLS-1$
    public static final String NAVRULE_WIZ_ICON = "icons/obj16/navrule.gif"; //$NON-NLS-1$
    public static final String PROPERTY_WIZ_ICON = "icons/obj16/property.gif"; //$NON-NLS-1$
    public static final String REFERENCEDBEAN_WIZ_ICON = "icons/obj16/referenced_bean.gif"; //$NON-NLS-1$
    public static final String RENDERKIT_WIZ_ICON = "icons/obj16/renderkit.gif"; //$NON-NLS-1$
    public static final String VALIDATION_WIZ_ICON = "icons/obj16/validate.gif"; //$NON-NLS-1$
    public static final String JSF_ENABLE_WIZ_ICON = "icons/obj16/common.gif"; //$NON-NLS-1$
    public static final String FLOW_OTHER_ICON = "icons/obj16/common.gif"; //$NON-NLS-1$

    private static final String[] ALL = {APPLICATION_WIZ_ICON, ATTRIBUTE_WIZ_ICON, COMPONENT_WIZ_ICON,
            CONVERTER_WIZ_ICON, FACTORY_WIZ_ICON, LIFECYCLE_WIZ_ICON, MANAGEDBEAN_WIZ_ICON, NAVCASE_WIZ_ICON,
            NAVRULE_WIZ_ICON, PROPERTY_WIZ_ICON, REFERENCEDBEAN_WIZ_ICON, RENDERKIT_WIZ_ICON, VALIDATION_WIZ_ICON,
            JSF_ENABLE_WIZ_ICON};

    private static ImageRegistry registry;

    /** Puts each of the plug-in's pictures into the plug-in's registry, keyed by its path. */
    public static void initializeImageRegistry(ImageRegistry reg) {
        for (int i = 0; i < ALL.length; i++) {
            if (reg.getDescriptor(ALL[i]) == null) {
                reg.put(ALL[i], getImageDescriptor(ALL[i]));
            }
        }
    }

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
