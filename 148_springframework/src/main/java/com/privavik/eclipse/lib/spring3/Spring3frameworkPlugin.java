package com.privavik.eclipse.lib.spring3;

import com.privavik.eclipse.core.PrivavikPlugin;

/**
 * The Spring 3.0 library plug-in: its preferences hold the library modules that
 * ModuleManager reads, and its data folder holds the modules' README files.
 */
public class Spring3frameworkPlugin extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.lib.spring3"; //$NON-NLS-1$

    private static Spring3frameworkPlugin plugin;

    public Spring3frameworkPlugin() {
        super();
        plugin = this;
    }

    public static Spring3frameworkPlugin getDefault() {
        return plugin;
    }
}
