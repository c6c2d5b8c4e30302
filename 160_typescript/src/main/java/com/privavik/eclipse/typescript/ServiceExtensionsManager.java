package com.privavik.eclipse.typescript;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

/**
 * The service extensions that other plug-ins contribute (extension point
 * com.privavik.eclipse.typescript.serviceExtensions, element "serviceExtension", attribute
 * "class"), asked in turn for what this plug-in lacks.
 */
public final class ServiceExtensionsManager {

    private static final String EXTENSION_POINT = TypeScriptPlugin.ID + ".serviceExtensions";

    private static List<IServiceExtension> extensions;

    private ServiceExtensionsManager() {
    }

    private static synchronized List<IServiceExtension> getExtensions() {
        if (extensions == null) {
            extensions = new ArrayList<IServiceExtension>();
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor(EXTENSION_POINT)) {
                try {
                    extensions.add((IServiceExtension) element.createExecutableExtension("class"));
                } catch (CoreException e) {
                    TypeScriptPlugin.getDefault().log(e);
                }
            }
        }
        return extensions;
    }

    /** The first extension's image for the quick fix, or null. */
    public static Image getQuickFixImage(String fixName) {
        for (IServiceExtension extension : getExtensions()) {
            Image image = extension.getQuickFixImage(fixName);
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    /** The first extension's image URL for the quick fix, or null. */
    public static URL getQuickFixImageUrl(String fixName) {
        for (IServiceExtension extension : getExtensions()) {
            URL url = extension.getQuickFixImageUrl(fixName);
            if (url != null) {
                return url;
            }
        }
        return null;
    }
}
