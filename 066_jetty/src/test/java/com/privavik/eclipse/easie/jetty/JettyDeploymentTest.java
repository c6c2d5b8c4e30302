package com.privavik.eclipse.easie.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.PrivavikPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A Jetty server writes a context file for each deployed web module (contexts/&lt;name&gt;.xml,
 * which Jetty's hot deployer reads) and removes it before the module is undeployed; it does not
 * start without a Jetty home; the classes its JSP compiler generates map back to their JSPs.
 */
public class JettyDeploymentTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends JettyLauncherPlugin {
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

    /** A Jetty of one version, as the version plug-ins make them. */
    static class JettyServer extends Jetty {
        JettyServer(JettyLauncherPlugin thePlugin) {
            super(thePlugin);
        }

        public String getId() {
            return "test.jetty"; //$NON-NLS-1$
        }

        public String getName() {
            return "Jetty"; //$NON-NLS-1$
        }

        public String getPreferenceRoot() {
            return null;
        }

        public PrivavikPlugin getLauncherPlugin() {
            return getPlugin();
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
    public void aDeployedModuleGetsAContextFileUntilItIsUndeployed() throws Exception {
        File home = Files.createTempDirectory("jetty").toFile();
        launcher.getPreferenceStore().setValue(JettyConstant.JETTY_HOME_KEY, home.getPath());
        JettyServer jetty = new JettyServer(launcher);
        Path module = new Path(home.getPath() + "/webapps/shop.war"); //$NON-NLS-1$

        jetty.afterDeployment(module, false, 1);
        File context = new File(home, "contexts/shop.xml"); //$NON-NLS-1$
        String xml = new String(Files.readAllBytes(context.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<Configure class=\"org.mortbay.jetty.webapp.WebAppContext\">")); //$NON-NLS-1$
        assertTrue(xml.contains("<Set name=\"contextPath\">/shop</Set>")); //$NON-NLS-1$
        assertTrue(xml.contains("<Set name=\"war\">" + module.toPortableString() + "</Set>")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(xml.contains("<Item>org.mortbay.jetty.webapp.TagLibConfiguration</Item>")); //$NON-NLS-1$
        assertEquals(home.getPath().replace('\\', '/') + "/webapps", jetty.getBaseDeploymentLocation()); //$NON-NLS-1$

        jetty.beforeUndeployment(module, false, 1);
        assertFalse(context.exists());
    }

    @Test
    public void aServerWithoutItsHomeIsNotConfigured() {
        launcher.getPreferenceStore().setValue(JettyConstant.JETTY_HOME_KEY, ""); //$NON-NLS-1$
        JettyServer jetty = new JettyServer(launcher);
        assertFalse(jetty.isConfigured());
        assertEquals("prompt.jettyhome", jetty.getValidationMessage()); //$NON-NLS-1$
        // EJB (2) and enterprise (4) modules are not Jetty's; a web module (1) is
        assertTrue(jetty.isSupportedModel(1));
        assertFalse(jetty.isSupportedModel(2));
        assertFalse(jetty.isSupportedModel(6));
    }

    @Test
    public void generatedJspClassesMapBackToTheirJsp() {
        JettyServer jetty = new JettyServer(launcher);
        String className = jetty.javaClassnameNameForJspPath("/pages/index.jsp"); //$NON-NLS-1$
        assertEquals("org.apache.jsp.pages.index_jsp", className); //$NON-NLS-1$
        assertTrue(jetty.isProducedBy(className));
        assertEquals("/pages/index.jsp", jetty.jspPathForJavaClassname(className)); //$NON-NLS-1$
        assertEquals("org.apache.jsp.other_jsp", jetty.jspPathForJavaClassname("org.apache.jsp.other_jsp")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
