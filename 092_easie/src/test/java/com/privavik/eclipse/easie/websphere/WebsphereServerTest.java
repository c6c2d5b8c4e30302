package com.privavik.eclipse.easie.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.core.IAppServerManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * A WebSphere server of the launcher framework: it deploys into installableApps under its home
 * (read through its WebSphere preferences), refuses EJB models, and maps the classes compiled
 * from JSPs back to them.
 */
public class WebsphereServerTest {

    /** A launcher plug-in outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends EASIEPlugin {
        final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }
    }

    /** A WebSphere version as the version parts write one. */
    static class TestWebsphere extends WebsphereServer {
        final InMemoryLauncher launcher = new InMemoryLauncher();

        public String getId() {
            return "test.websphere";
        }

        public String getName() {
            return "WebSphere test";
        }

        public PrivavikPlugin getLauncherPlugin() {
            return launcher;
        }

        public String getPreferenceRoot() {
            return "test.preferencepage";
        }

        protected IAppServerManager createAppServerManager() {
            return null;
        }
    }

    @Test
    public void deploysIntoInstallableAppsUnderTheHome() {
        TestWebsphere server = new TestWebsphere();
        assertNull(server.getBaseDeploymentLocation());
        server.launcher.store.setValue("WEBSPHERE_HOME", "/opt/IBM//WebSphere");
        assertEquals("/opt/IBM/WebSphere/installableApps", server.getBaseDeploymentLocation());
        assertTrue(server.isSupportedModel(0x1));
        assertFalse(server.isSupportedModel(0x8));
        assertFalse(server.isSupportedModel(0x10));
    }

    @Test
    public void generatedJspClassesMapBackToTheirJsp() {
        TestWebsphere server = new TestWebsphere();
        String className = server.javaClassnameNameForJspPath("/shop/cart.jsp");
        assertEquals("org.apache.jsp._cart", className);
        assertTrue(server.isProducedBy(className));
        assertEquals("/shop/cart.jsp", server.jspPathForJavaClassname(className));
        assertEquals("com.example.Servlet", server.jspPathForJavaClassname("com.example.Servlet"));
    }
}
