package com.privavik.eclipse.lib.spring2;

import com.privavik.eclipse.core.PrivavikPlugin;

/**
 * The Spring 2 library plug-in: its preferences hold the library modules that
 * ModuleManager reads, and its data folder holds the modules' README files.
 */
public class Spring2LibPlugin extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.lib.spring2"; //$NON-NLS-1$

    private static Spring2LibPlugin plugin;

    public Spring2LibPlugin() {
        super();
        plugin = this;
    }

    public static Spring2LibPlugin getDefault() {
        return plugin;
    }
}
