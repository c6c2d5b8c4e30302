package com.privavik.eclipse.easie.jonas3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.easie.core.EASIECore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JOnAS 3 launcher registers its server; a JOnAS server puts each kind of module into its own
 * autoload directory: web modules (1) into webapps, EJB modules (2) into ejbjars, the rest into apps.
 */
public class Jonas3DeploymentTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Jonas3LauncherPlugin {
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

    @BeforeClass
    public static void startUp() {
        new InMemoryLauncher().earlyStartup();
    }

    @Test
    public void eachModuleKindGoesToItsAutoloadDirectory() {
        Jonas3 server = Jonas3.getDefault();
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        server.getLauncherPlugin().getPreferenceStore().setValue("JONAS_BASE", "/opt/jonas/base"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/opt/jonas/base", server.getPackagedDeploymentLocation(2)); //$NON-NLS-1$
        assertEquals("ejbjars/autoload", server.getRelativePackagedDeploymentLocation()); //$NON-NLS-1$
        server.getExplodedDeploymentLocation(1);
        assertEquals("webapps/autoload", server.getRelativePackagedDeploymentLocation()); //$NON-NLS-1$
        server.getPackagedDeploymentLocation(4);
        assertEquals("apps/autoload", server.getRelativePackagedDeploymentLocation()); //$NON-NLS-1$
    }
}
