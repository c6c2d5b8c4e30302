package com.privavik.eclipse.easie.websphere.wasce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.j2eedt.core.DirProjects;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WebSphere CE launcher: its early start-up registers the server, which deploys into its home
 * directory, reads its HTTP port from the server's configuration there, and gives the URL of a
 * deployed web project's resource.
 */
public class WebsphereCEServerTest {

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

        @Override
        public void log(String theMessage, Exception ex) {
        }
    }

    private static InMemoryLauncher launcher;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startLauncher() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
    }

    @Test
    public void theRegisteredServerDeploysIntoItsHome() {
        WebsphereCE server = WebsphereCE.getDefault();
        assertSame(server, EASIECore.getDefault().getServer("com.privavik.eclipse.easie.websphere.wasce"));
        assertEquals("WebSphere CE", server.getName());

        launcher.getPreferenceStore().setValue(WebsphereConstant.WASCE_HOME_KEY, "");
        assertNull("no home: nowhere to deploy", server.getBaseDeploymentLocation());
        launcher.getPreferenceStore().setValue(WebsphereConstant.WASCE_HOME_KEY, "/opt/wasce");
        assertEquals("/opt/wasce/deploy", server.getBaseDeploymentLocation());
    }

    @Test
    public void theHttpPortComesFromTheServersConfiguration() throws Exception {
        File home = tmp.newFolder("wasce");
        launcher.getPreferenceStore().setValue(WebsphereConstant.WASCE_HOME_KEY, home.getPath());
        WebsphereCE server = WebsphereCE.getDefault();
        assertEquals("no configuration: the default port", "http://localhost:8080/console", server.getAdminConsoleURL());

        File config = new File(home, "var/config/config-substitutions.properties");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "HTTPPort=8090\n".getBytes("ISO-8859-1"));
        assertEquals("http://localhost:8090/console", server.getAdminConsoleURL());

        Files.write(config.toPath(), "HTTPPort=web\n".getBytes("ISO-8859-1"));
        assertEquals("a port that is no number: the default port", "http://localhost:8080/console", server.getAdminConsoleURL());
    }

    @Test
    public void aWebProjectsResourceIsServedUnderItsContextRoot() throws Exception {
        File home = tmp.newFolder("wasce");
        launcher.getPreferenceStore().setValue(WebsphereConstant.WASCE_HOME_KEY, home.getPath());
        File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "jst.web", "3.0");
        IProject shop = DirProjects.project("shop", dir, "org.eclipse.wst.common.modulecore.ModuleCoreNature");
        WebsphereCE server = WebsphereCE.getDefault();

        assertEquals("http://localhost:8080/shop/pages/index.jsp", server.getURL(shop.getFile("WebContent/pages/index.jsp")));
        assertEquals("outside the web root: the context root", "http://localhost:8080/shop/", server.getURL(shop.getFile("src/Cart.java")));

        IProject plain = DirProjects.project("plain", tmp.newFolder("plain"));
        assertNull("no web project", server.getURL(plain.getFile("index.html")));
    }
}
