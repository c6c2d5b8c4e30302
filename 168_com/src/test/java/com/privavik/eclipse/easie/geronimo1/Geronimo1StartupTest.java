package com.privavik.eclipse.easie.geronimo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIECore;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Geronimo 1 launcher's early start-up registers its server; the server starts only with a
 * Geronimo home; modules go to its deploy folder; Jasper's servlets map back to their JSPs.
 */
public class Geronimo1StartupTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends GeronimoLauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        @Override
        public void log(String theMessage) {
        }
    }

    static InMemoryLauncher launcher;

    @BeforeClass
    public static void startUp() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
    }

    @Test
    public void earlyStartupRegistersTheServerUnderItsId() {
        Geronimo1 server = Geronimo1.getDefault();
        assertEquals("Geronimo1_server_instanceid", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
    }

    @Test
    public void aStartNeedsTheGeronimoHome() {
        launcher.getPreferenceStore().setValue(GeronimoConstant.GERONIMO_HOME_KEY, "/no/such/geronimo");
        try {
            Geronimo1.getDefault().start(false);
            fail("started without a Geronimo home");
        } catch (PrivavikCoreException e) {
            assertEquals(GeronimoConstant.GERMONIMO_HOME_PROMPT_KEY, e.getMessage());
        }
    }

    @Test
    public void modulesGoToTheDeployFolderOfTheHome() {
        launcher.getPreferenceStore().setValue(GeronimoConstant.GERONIMO_HOME_KEY, "/opt/geronimo");
        assertEquals("deploy", Geronimo1.getDefault().getRelativePackagedDeploymentLocation());
        assertTrue(Geronimo1.getDefault().getPackagedDeploymentLocation(0).endsWith(File.separator + "deploy"));
    }

    @Test
    public void aJasperServletMapsBackToItsJsp() {
        Geronimo1 server = Geronimo1.getDefault();
        String className = server.javaClassnameNameForJspPath("/admin/index.jsp");
        assertTrue(className, server.isProducedBy(className));
        assertEquals("/admin/index.jsp", server.jspPathForJavaClassname(className));
    }
}
