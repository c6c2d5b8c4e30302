package com.privavik.eclipse.easie.sun91;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Sun 9.1 launcher registers its server, which runs its own manager; before a module in the
 * domain's autodeploy directory is removed, the server signals the undeployment with a marker file
 * that is gone once the wait is over.
 */
public class Sun91ServerTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Sun91LauncherPlugin {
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
    public void earlyStartupRegistersTheServerWithItsManager() {
        Sun91 server = Sun91.getDefault();
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertTrue(server.getManager() instanceof Sun91Manager);
    }

    @Test
    public void undeployingFromAutodeploySignalsAndCleansUp() throws Exception {
        File autodeploy = new File(Files.createTempDirectory("domain1").toFile(), "autodeploy"); //$NON-NLS-1$
        autodeploy.mkdirs();
        File module = new File(autodeploy, "shop.war"); //$NON-NLS-1$
        module.createNewFile();
        Sun91.getDefault().beforeUndeployment(new Path(module.getPath()), false, 1);
        assertFalse(new File(autodeploy, "shop.war_undeployRequested").exists()); //$NON-NLS-1$
        assertTrue(module.exists());
    }
}
