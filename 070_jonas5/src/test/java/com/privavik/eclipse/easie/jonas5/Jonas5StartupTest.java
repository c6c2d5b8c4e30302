package com.privavik.eclipse.easie.jonas5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jonas.JonasConstant;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JOnAS 5 launcher's early start-up registers its server; the server starts only when its
 * home, its base, the JAAS configuration and the security policy are there, checked in that order.
 */
public class Jonas5StartupTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Jonas5LauncherPlugin {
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

    static InMemoryLauncher launcher;

    @BeforeClass
    public static void startUp() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
        // a JDK named in the settings: the check for it comes after the server's own ones
        launcher.getPreferenceStore().setValue("JDK_INSTALLATION_NAME", "jdk-17"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void earlyStartupRegistersTheServerUnderItsId() {
        Jonas5 server = Jonas5.getDefault();
        assertEquals("Jonas5_server_defaultinstanceid", server.getId());
        assertEquals("Jonas5_server_defaultinstancename", server.getName());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
    }

    @Test
    public void theSettingsAreCheckedInOrderBeforeAStart() throws Exception {
        IPreferenceStore prefs = launcher.getPreferenceStore();
        File home = Files.createTempDirectory("jonas").toFile();
        prefs.setValue(JonasConstant.JONAS_HOME_KEY, "");
        assertStartFails("prompt.jonashome");
        prefs.setValue(JonasConstant.JONAS_HOME_KEY, home.getPath());
        prefs.setValue(JonasConstant.JONAS_BASE_KEY, new File(home, "missing").getPath());
        assertStartFails("prompt.jonasbase");
        prefs.setValue(JonasConstant.JONAS_BASE_KEY, home.getPath());
        prefs.setValue(JonasConstant.JAAS_CONFIG_KEY, new File(home, "jaas.config").getPath());
        assertStartFails("prompt.jaasconfig");
        assertEquals(home.getPath(), Jonas5.getDefault().getBaseDeploymentLocation());
        assertEquals("deploy", Jonas5.getDefault().getRelativePackagedDeploymentLocation());
    }

    private static void assertStartFails(String theMessage) {
        try {
            Jonas5.getDefault().start(false);
            fail("started without " + theMessage);
        } catch (PrivavikCoreException e) {
            assertEquals(theMessage, e.getMessage());
        }
    }
}
