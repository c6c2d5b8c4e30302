package com.privavik.eclipse.easie.sun;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.sun81.Sun81;
import com.privavik.eclipse.easie.sun81.Sun81Manager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * A Sun manager built from its server (Sun 8.1's) launches with the argument tables that server
 * gives per mode: its working directory is the install directory's bin, both modes run PEMain.
 */
public class SunManagerTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        /** Outside the framework there is no log: the texts' bundles are the host's. */
        @Override
        public void log(String theMessage) {
        }
    }

    @Test
    public void theServersTablesGiveTheCommand() {
        if (com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin.getInstance() == null) {
            new InMemoryLauncher();
        }
        SunLauncherPlugin launcher = com.privavik.eclipse.easie.sun81.Sun81LauncherPlugin.getInstance();
        launcher.getPreferenceStore().setValue(SunConstant.SUN_HOME_KEY, "/opt/sun/appserver"); //$NON-NLS-1$
        SunManager manager = new Sun81Manager(Sun81.getDefault());
        assertEquals("/opt/sun/appserver/bin", manager.getStartupDirectory()); //$NON-NLS-1$
        assertEquals("com.sun.enterprise.server.PEMain", manager.getClassName(IAppServerManager.Mode.STARTUP)); //$NON-NLS-1$
        assertEquals("com.sun.enterprise.server.PEMain", manager.getClassName(IAppServerManager.Mode.SHUTDOWN)); //$NON-NLS-1$
    }
}
