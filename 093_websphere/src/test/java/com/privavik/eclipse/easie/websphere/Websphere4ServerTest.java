package com.privavik.eclipse.easie.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WebSphere 4 launcher: its early start-up registers the server, which is not configured
 * (it names the missing home) until its home directory exists, deploys into installableApps
 * there, and maps the classes it compiles from JSPs back to them.
 */
public class Websphere4ServerTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends WebsphereLauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        @Override
        public void log(String theMessage) {
        }
    }

    private static InMemoryLauncher launcher;

    /** One launcher for the run: the server keeps the store of the launcher it was made with. */
    @BeforeClass
    public static void startLauncher() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
    }

    @Test
    public void theRegisteredServerNeedsItsHomeAndDeploysThere() throws Exception {
        Websphere4 server = Websphere4.getDefault();
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));

        IPreferenceStore prefs = launcher.getPreferenceStore();
        File home = Files.createTempDirectory("websphere4").toFile();
        prefs.setValue(WebsphereConstant.WEBSPHERE_HOME_KEY, new File(home, "missing").getPath());
        assertFalse(server.isConfigured());
        assertEquals("prompt.webspherehome", server.getValidationMessage());

        prefs.setValue(WebsphereConstant.WEBSPHERE_HOME_KEY, home.getPath());
        assertEquals(home.getPath().replace('\\', '/') + "/installableApps", server.getBaseDeploymentLocation());

        EASIECore.getDefault().getServerRegistry().setServerEnablement(server, true);
        assertTrue(server.isEnabled());
        assertTrue(Arrays.asList(EASIECore.getDefault().getEnabledServers()).contains(server));
    }

    @Test
    public void generatedJspClassesMapBackToTheirJsp() {
        Websphere4 server = Websphere4.getDefault();
        String className = server.javaClassnameNameForJspPath("/pages/index.jsp");
        assertEquals("org.apache.jsp._index", className);
        assertTrue(server.isProducedBy(className));
        assertEquals("/pages/index.jsp", server.jspPathForJavaClassname(className));
        assertEquals("com.example.Servlet", server.jspPathForJavaClassname("com.example.Servlet"));
        assertNull(server.javaClassnameNameForJspPath("/a.j"));
    }
}
