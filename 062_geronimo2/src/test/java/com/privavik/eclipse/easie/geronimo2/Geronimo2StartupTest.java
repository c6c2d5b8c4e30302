package com.privavik.eclipse.easie.geronimo2;

import static org.junit.Assert.assertEquals;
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
 * The Geronimo 2 launcher's early start-up registers its server, whose settings come from the
 * launcher's preference store; a server without its home directory does not start.
 */
public class Geronimo2StartupTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends Geronimo2LauncherPlugin {
        private IPreferenceStore store;

        @Override
        public IPreferenceStore getPreferenceStore() {
            if (store == null) {
                store = new PreferenceStore();
            }
            return store;
        }
    }

    static InMemoryLauncher launcher;

    /** Starts the launcher once for this JVM, as the workbench does (its plug-in instance stays the first one). */
    @BeforeClass
    public static void startUp() {
        if (launcher == null) {
            launcher = new InMemoryLauncher();
            launcher.earlyStartup();
        }
    }

    @Test
    public void earlyStartupRegistersTheServerUnderItsId() {
        Geronimo2 server = Geronimo2.getDefault();
        assertEquals("com.privavik.eclipse.easie.geronimo2", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
    }

    @Test
    public void aServerWithoutItsHomeDirectoryDoesNotStart() throws Exception {
        Geronimo2 server = Geronimo2.getDefault();
        launcher.getPreferenceStore().setValue("JDK_INSTALLATION_NAME", "jdk-17");
        launcher.getPreferenceStore().setValue(Geronimo2Constant.GERONIMO_HOME_KEY, "");
        try {
            server.start(false);
            fail("started without a home directory");
        } catch (PrivavikCoreException e) {
            assertEquals("Geronimo home directory:", e.getMessage());
        }
        File notADirectory = File.createTempFile("geronimo", ".txt");
        notADirectory.deleteOnExit();
        launcher.getPreferenceStore().setValue(Geronimo2Constant.GERONIMO_HOME_KEY, notADirectory.getPath());
        assertEquals("Geronimo home directory:", server.getValidationMessage());
    }

    @Test
    public void theDeploymentDirectoryIsUnderTheHomeDirectory() {
        Geronimo2 server = Geronimo2.getDefault();
        launcher.getPreferenceStore().setValue(Geronimo2Constant.GERONIMO_HOME_KEY, "/opt/servers/geronimo");
        assertEquals("/opt/servers/geronimo/deploy", server.getBaseDeploymentLocation());
        launcher.getPreferenceStore().setValue(Geronimo2Constant.GERONIMO_HOME_KEY, "");
        assertEquals(null, server.getBaseDeploymentLocation());
    }

    @Test
    public void generatedJspClassesMapBackToTheirJsp() {
        Geronimo2 server = Geronimo2.getDefault();
        String className = server.javaClassnameNameForJspPath("/pages/index.jsp");
        assertEquals("org.apache.jsp.pages.index_jsp", className);
        assertTrue(server.isProducedBy(className));
        assertEquals("/pages/index.jsp", server.jspPathForJavaClassname(className));
        assertEquals("org.apache.jsp.other_jsp", server.jspPathForJavaClassname("org.apache.jsp.other_jsp"));
    }
}
