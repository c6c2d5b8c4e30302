// Stand-in for Hibernate Tools' console (served by no registry): its images by key, from the bundle's icons folder
// (blank placeholders: icons/<key in lower case>.gif).
package org.hibernate.eclipse.console.utils;

import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public final class EclipseImages
{
    private EclipseImages()
    {
    }

    public static ImageDescriptor getImageDescriptor(String key)
    {
        ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(HibernateConsolePlugin.ID,
                "icons/" + key.toLowerCase(Locale.ROOT) + ".gif");
        return d != null ? d : ImageDescriptor.getMissingImageDescriptor();
    }
}
