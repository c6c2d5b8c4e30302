package com.privavik.eclipse.lib.hibernate41;

import com.privavik.eclipse.core.PrivavikPlugin;

/**
 * The Hibernate 4.1 library plug-in. Its data folder (the plug-in's "data" folder) is what the
 * MYECLIPSE_HIBERNATE_4_1_DATA_HOME classpath variable points at.
 */
public class Hibernate41LibPlugin extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.lib.hibernate41"; //$NON-NLS-1$

    private static Hibernate41LibPlugin plugin;

    public Hibernate41LibPlugin() {
        super();
        plugin = this;
    }

    public static Hibernate41LibPlugin getDefault() {
        return plugin;
    }
}
