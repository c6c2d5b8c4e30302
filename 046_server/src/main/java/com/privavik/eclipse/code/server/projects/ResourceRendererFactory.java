/*
 * Maps renderer type ids to processor classes read from a plugin extension point and creates a
 * fresh processor for each lookup. The single instance is built when the class loads, so
 * extensions contributed afterwards are not seen.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.server.CodeServerCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ResourceRendererFactory {
    
    /**
     * Created eagerly at class load; the constructor reads the extension registry then.
     */
    private static ResourceRendererFactory instance = new ResourceRendererFactory();
    
    private final static String EXTENSION_POINT = "com.privavik.eclipse.code.server.renderResourceProcessor";

    private ResourceRendererFactory() {
        IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT );
        if (configElements != null) {
            for (IConfigurationElement element : configElements) {
                try {
                    String className = element.getAttribute("class");
                    String id = element.getAttribute("id");

                    // try to find and load the class
                    @SuppressWarnings("unchecked")
                    Class<? extends IRenderResourcesProcessor> clazz = (Class<? extends IRenderResourcesProcessor>) CodeServerCore.getDefault().getClass().getClassLoader()
                            .loadClass(className);
                    // A later extension with the same id replaces an earlier one, since
                    // HashMap.put overwrites.
                    availableProcessors.put(id, clazz);
                } catch (ClassNotFoundException e) {
                    // A class that cannot be found is logged and skipped; other extensions are
                    // still registered.
                    CodeServerCore.getDefault().log(e);
                }
            }
        }
    }
    
    public static ResourceRendererFactory getInstance() {
        return instance;
    }
    
    Map<String, Class<? extends IRenderResourcesProcessor>> availableProcessors = new HashMap<>();

    /**
     * Returns a new instance on every call, so processors keep no state between requests; null for
     * a null or unknown type or when instantiation fails.
     */
    public IRenderResourcesProcessor getRenderer(String type) {
        if (type == null)
            return null;

        Class<? extends IRenderResourcesProcessor> clazz = null;

        clazz = availableProcessors.get(type);
        if (clazz == null) {
            return null;
        }

        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            CodeServerCore.getDefault().log(e);
        }

        return null;
    }
}
