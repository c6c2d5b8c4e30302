package com.privavik.eclipse.easie.sun81;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.sun.SunConstant;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Sun 8.1 launcher registers its server at start-up; the server deploys to its domain's
 * autodeploy directory and starts only when its install, configuration and domain directories and
 * its server and domain names are set, checked in that order.
 */
public class Sun81StartupTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Sun81LauncherPlugin {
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
    public void earlyStartupRegistersTheServerWithItsManager() {
        Sun81 server = Sun81.getDefault();
        assertEquals("Sun81.server_defaultinstanceid", server.getId()); //$NON-NLS-1$
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertTrue(server.createAppServerManager() instanceof Sun81Manager);
    }

    @Test
    public void theDirectoriesAndNamesAreCheckedInOrder() throws Exception {
        IPreferenceStore prefs = launcher.getPreferenceStore();
        File dir = Files.createTempDirectory("sun").toFile();
        Sun81 server = Sun81.getDefault();
        prefs.setValue(SunConstant.SUN_HOME_KEY, ""); //$NON-NLS-1$
        assertEquals("prompt.sunhome", server.getValidationMessage()); //$NON-NLS-1$
        prefs.setValue(SunConstant.SUN_HOME_KEY, dir.getPath());
        prefs.setValue(SunConstant.SUN_CONFIG_KEY, dir.getPath());
        prefs.setValue(SunConstant.SUN_DOMAIN_KEY, new File(dir, "domains/domain1").getPath()); //$NON-NLS-1$
        assertEquals("prompt.sundomain", server.getValidationMessage()); //$NON-NLS-1$
        prefs.setValue(SunConstant.SUN_DOMAIN_KEY, dir.getPath());
        assertEquals("prompt.sunservername", server.getValidationMessage()); //$NON-NLS-1$
        prefs.setValue(SunConstant.SUN_SERVER_NAME_KEY, "server"); //$NON-NLS-1$
        assertEquals("prompt.sundomainname", server.getValidationMessage()); //$NON-NLS-1$
        assertEquals(dir.getPath().replace('\\', '/') + "/autodeploy", server.getBaseDeploymentLocation()); //$NON-NLS-1$
    }
}
