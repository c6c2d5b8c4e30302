package com.privavik.eclipse.templates;

import java.util.HashMap;
import java.util.Map;

/**
 * The template service of the suite's plug-ins. Each plug-in registers the template library that
 * it ships (a file in its bundle); VelocityEvaluationOperation evaluates the templates that a
 * plug-in ships.
 */
public class TemplatesPlugin {

    private static final TemplatesPlugin DEFAULT = new TemplatesPlugin();

    /** plug-in id -> path of its template library in its bundle */
    private final Map libraries = new HashMap();

    public static TemplatesPlugin getDefault() {
        return DEFAULT;
    }

    /**
     * Registers the template library of a plug-in; a later registration of the same plug-in
     * replaces the earlier one.
     *
     * @param libraryPath path of the library file in the plug-in's bundle, e.g. "templates.xml"
     * @param pluginId the plug-in that ships the library and its templates
     */
    public synchronized void registerTemplateLibrary(String libraryPath, String pluginId) {
        libraries.put(pluginId, libraryPath);
    }

    /**
     * @return the library path registered for the plug-in, or null
     */
    public synchronized String getTemplateLibrary(String pluginId) {
        return (String) libraries.get(pluginId);
    }
}
