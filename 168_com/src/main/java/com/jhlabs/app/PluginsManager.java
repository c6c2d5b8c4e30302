/*
 * Keeps registries of plugin types and plugin suites in the order they were registered, plus a
 * fallback "unknown" type.
 */
package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.Messages;

import java.util.Vector;

public class PluginsManager {
    private Vector pluginTypes = new Vector();
    private Vector pluginSuites = new Vector();

    /**
     * Not added to pluginTypes, so getPluginTypes never lists it.
     */
    private PluginType noType =
        new PluginType("unknown", Messages.getString("PluginsManager_Unknown")); //$NON-NLS-1$ //$NON-NLS-2$

    public PluginsManager() {
    }

    /**
     * No duplicate check: registering the same id twice adds two entries.
     */
    public PluginType registerType(String id, String name) {
        PluginType type = new PluginType(id, name);
        pluginTypes.addElement(type);
        return type;
    }

    public PluginSuite registerSuite(String id, String name) {
        PluginSuite suite = new PluginSuite(id, name);
        pluginSuites.addElement(suite);
        return suite;
    }

    /**
     * Returns the live Vector, so changes made by callers alter the registry itself.
     */
    public Vector getPluginTypes() {
        return pluginTypes;
    }

    public Vector getPluginSuites() {
        return pluginSuites;
    }
}
