package com.privavik.eclipse.easie.bejy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Bejy launcher's early start-up registers its server; only the servlets it named for a JSP
 * count as produced by it, and they map back to that JSP.
 */
public class BejyStartupTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends BejyLauncherPlugin {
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
        Bejy server = Bejy.getDefault();
        assertEquals("Bejy_server_defaultinstanceid", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
    }

    @Test
    public void onlyTheServletsNamedForAJspAreProducedByIt() {
        Bejy server = Bejy.getDefault();
        String className = server.javaClassnameNameForJspPath("/shop/cart.jsp");
        assertFalse(className.contains("/"));
        assertTrue(server.isProducedBy(className));
        assertEquals("/shop/cart.jsp", server.jspPathForJavaClassname(className));
        assertFalse(server.isProducedBy("shop.other_jsp"));
        assertEquals("webapps", server.getRelativePackagedDeploymentLocation());
    }
}
