/*
 * Stores each constructed instance in a static field so other code can reach the plugin through
 * its static accessors.
 */
package com.privavik.eclipse.dtd.core;

import com.privavik.eclipse.core.PrivavikPlugin;

// DTDCore plugin class
public class DTDCore extends PrivavikPlugin {
    
    // public plugin ID
    public static final String PLUGIN_ID =  "com.privavik.eclipse.dtd"; //$NON-NLS-1$

    // singleton plugin
    private static DTDCore plugin;

    public DTDCore() {
        super();
        // Each construction overwrites the shared instance, and getDefault returns null until one
        // exists.
        plugin = this;
    }
    
    public static DTDCore getDefault() {
        return plugin;
    }
    
    public static PrivavikPlugin getDefaultPlugin() {
        return getDefault();
    }
}
