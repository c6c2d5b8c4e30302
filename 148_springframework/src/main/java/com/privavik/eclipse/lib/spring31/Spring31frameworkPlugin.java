package com.privavik.eclipse.lib.spring31;

import com.privavik.eclipse.core.PrivavikPlugin;

/**
 * The Spring 3.1 library plug-in: its preferences hold the library modules that
 * ModuleManager reads, and its data folder holds the modules' README files.
 */
public class Spring31frameworkPlugin extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.lib.spring31"; //$NON-NLS-1$

    private static Spring31frameworkPlugin plugin;

    public Spring31frameworkPlugin() {
        super();
        plugin = this;
    }

    public static Spring31frameworkPlugin getDefault() {
        return plugin;
    }
}
