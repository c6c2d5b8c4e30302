/*
 * Represents the Sun 8.1 application server as one shared instance. getDefault creates it and
 * registers it with EASIECore on first use. The instance supplies its id, display name, launcher
 * plugin, preference root and a Sun81Manager for start and stop.
 */
package com.privavik.eclipse.easie.sun81;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.sun.Sun;

public class Sun81 extends Sun {

    /**
     * Read when the class initializes, so Sun81LauncherPlugin's constructor must already have set
     * its instance, or this call fails with a NullPointerException.
     */
    private static String DEFAULT_INST_ID = Sun81LauncherPlugin.getInstance()
        .getResourceString("Sun81.server_defaultinstanceid"); //$NON-NLS-1$

    private static String DEFAULT_INST_NAME = Sun81LauncherPlugin.getInstance()
        .getResourceString("Sun81.server_defaultinstancename"); //$NON-NLS-1$

    private static Sun81 defaultInstance;

    public static Sun81 getDefault() {
        // Creation and registration happen only on the first call, and later calls return the same
        // instance.
        if (defaultInstance == null) {
            defaultInstance = new Sun81();
            EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
    }

    protected IAppServerManager createAppServerManager() {
        return new Sun81Manager(this);
    }

    public String getId() {
        return DEFAULT_INST_ID;
    }

    public String getName() {
        return DEFAULT_INST_NAME;
    }

    public PrivavikPlugin getLauncherPlugin() {
        return Sun81LauncherPlugin.getInstance();
    }

    public String getPreferenceRoot() {
        return "com.privavik.eclipse.easie.sun81.preferencepage"; //$NON-NLS-1$
    }
}
