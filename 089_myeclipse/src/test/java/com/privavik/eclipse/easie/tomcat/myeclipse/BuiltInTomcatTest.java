package com.privavik.eclipse.easie.tomcat.myeclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.ast.deploy.core.DeploymentCore;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIECore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

/**
 * The built-in Tomcat: its start-up registers it, a start lays out its base directory from the
 * bundled Tomcat's configuration (keeping what the base has, setting the HTTP port), and
 * "Restore Initial Configuration" removes the base and sets the settings back.
 */
public class BuiltInTomcatTest {

    private static final String SERVER_XML = "<Server port=\"8005\">"
            + "<Service name=\"Catalina\">"
            + "<Connector port=\"8080\" protocol=\"HTTP/1.1\"/>"
            + "<Connector port=\"8443\" protocol=\"HTTP/1.1\" SSLEnabled=\"true\"/>"
            + "<Connector port=\"8009\" protocol=\"AJP/1.3\"/>"
            + "</Service>"
            + "<Service name=\"Other\"><Connector port=\"9090\" protocol=\"HTTP/1.1\"/></Service>"
            + "</Server>";

    private BuiltInTomcatLauncher launcher;
    private IPreferenceStore prefs;

    @Before
    public void startLauncher() throws Exception {
        launcher = BuiltInTomcatLauncher.get();
        prefs = launcher.getPreferenceStore();
    }

    @Test
    public void earlyStartupRegistersTheBuiltInTomcat() {
        MyEclipseTomcat server = MyEclipseTomcat.getDefault();
        assertEquals("com.privavik.eclipse.easie.tomcat.myeclipse", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
        // enabled by default, on 8080
        assertTrue(server.isEnabled());
        assertEquals(8080, prefs.getInt("embedded.server.port"));
    }

    @Test
    public void aStartWithoutTheBundledTomcatIsRefusedNamingItsHome() throws Exception {
        File missing = new File(Files.createTempDirectory("nohome").toFile(), "tomcat");
        prefs.setValue("TOMCAT_HOME", missing.getPath());
        try {
            MyEclipseTomcat.getDefault().start(false);
            fail("started without the bundled Tomcat");
        } catch (PrivavikCoreException e) {
            assertEquals("prompt.tomcathome " + missing.getPath(), e.getMessage());
        }
    }

    @Test
    public void preparingLaysOutTheBaseFromTheHomeAndSetsThePort() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File homeConf = new File(home, "conf");
        homeConf.mkdirs();
        write(new File(homeConf, "server.xml"), SERVER_XML);
        write(new File(homeConf, "web.xml"), "<web-app/>");
        File base = new File(launcher.getBasePath());
        new File(base, "conf").mkdirs();
        write(new File(base, "conf/web.xml"), "<web-app id=\"mine\"/>");
        prefs.setValue("TOMCAT_HOME", home.getPath());
        prefs.setValue("embedded.server.port", 8181);

        launcher.prepareBuiltInTomcat();

        for (String dir : new String[] { "conf", "logs", "temp", "webapps", "work" }) {
            assertTrue(dir, new File(base, dir).isDirectory());
        }
        assertEquals("<web-app id=\"mine\"/>", read(new File(base, "conf/web.xml")));
        String serverXml = read(new File(base, "conf/server.xml"));
        assertTrue(serverXml, serverXml.contains("port=\"8181\" protocol=\"HTTP/1.1\"/>"));
        // the SSL and AJP connectors and the other service keep their ports
        assertTrue(serverXml.contains("port=\"8443\""));
        assertTrue(serverXml.contains("port=\"8009\""));
        assertTrue(serverXml.contains("port=\"9090\""));
        assertEquals(SERVER_XML, read(new File(homeConf, "server.xml")));
        assertEquals(base.getPath(), prefs.getString("TOMCAT_BASE"));
        assertEquals(new File(base, "temp").getPath(), prefs.getString("TOMCAT_TEMP"));
        // the server deploys into that base: the reset finds it there
        assertTrue(MyEclipseTomcat.getDefault().getExplodedDeploymentLocation(1)
                .startsWith(launcher.getBasePath()));
    }

    @Test
    public void thePortIsSetOnlyInTheCatalinaServiceAndAFileWithoutItIsLeftAlone() throws Exception {
        File config = File.createTempFile("server", ".xml");
        String noCatalina = "<Server><Service name=\"Other\"><Connector port=\"80\" protocol=\"HTTP/1.1\"/></Service></Server>";
        write(config, noCatalina);
        EmbeddedServerUtils.setPort(config, 8282);
        assertEquals(noCatalina, read(config));

        write(config, "<Server><Service name=\"Catalina\"><Connector port=\"x\" protocol=\"HTTP/1.1\"/></Service></Server>");
        EmbeddedServerUtils.setPort(config, 8282);
        assertTrue(read(config).contains("port=\"8282\""));
    }

    @Test
    public void restoringTheInitialConfigurationRemovesTheBaseAndResetsTheSettings() throws Exception {
        // the deployment core outside the framework: no deployment stored
        new DeploymentCore() {
            private final IPreferenceStore store = new PreferenceStore();

            public IPreferenceStore getPreferenceStore() {
                return store;
            }
        };
        File base = new File(launcher.getBasePath());
        new File(base, "conf/Catalina/localhost").mkdirs();
        write(new File(base, "conf/Catalina/localhost/app.xml"), "<Context/>");
        write(new File(base, "conf/server.xml"), SERVER_XML);
        prefs.setValue("TOMCAT_BASE", base.getPath());
        prefs.setValue("embedded.server.port", 9191);

        Shell shell = new Shell(Display.getDefault());
        try {
            EmbeddedServerUtils.resertDefaultServer(shell);
        } finally {
            shell.dispose();
        }

        assertFalse(base.exists());
        assertEquals(8080, prefs.getInt("embedded.server.port"));
        assertTrue(prefs.getBoolean("SERVER_ENABLEMENT"));
    }

    private static void write(File theFile, String theText) throws Exception {
        Files.write(theFile.toPath(), theText.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File theFile) throws Exception {
        return new String(Files.readAllBytes(theFile.toPath()), StandardCharsets.UTF_8);
    }
}
