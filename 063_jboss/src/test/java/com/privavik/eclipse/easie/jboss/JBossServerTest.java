package com.privavik.eclipse.easie.jboss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerRegistryListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Before;
import org.junit.Test;

/**
 * A JBoss server of the launcher framework: where it deploys, how its JSP classes map back, how
 * the registry keeps its enablement, and how a version's launcher takes over the family's
 * settings.
 */
public class JBossServerTest {

    /** A launcher plug-in outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends EASIEPlugin {
        final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        void migrate(Preferences from, Preferences to) {
            migratePreferencesToSubclassStoreIfNeeded(from, to);
        }
    }

    /** A JBoss version as the version parts write one. */
    static class TestJBoss extends JBoss {
        final InMemoryLauncher launcher = new InMemoryLauncher();
        final String id;

        TestJBoss(String theId) {
            id = theId;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return "JBoss test";
        }

        public PrivavikPlugin getLauncherPlugin() {
            return launcher;
        }

        public String getPreferenceRoot() {
            return "test.preferencepage";
        }
    }

    private TestJBoss server;

    @Before
    public void newServer() {
        server = new TestJBoss("test.jboss." + System.nanoTime());
    }

    @Test
    public void deploysIntoTheNamedServerConfiguration() {
        server.launcher.store.setValue(JBossConstant.JBOSS_HOME_KEY, "/opt/jboss");
        server.launcher.store.setValue(JBossConstant.SERVER_NAME_KEY, " default ");
        assertEquals("server/default/deploy", server.getRelativePackagedDeploymentLocation());
        assertEquals("/opt/jboss/server/default/deploy", server.getBaseDeploymentLocation());
    }

    @Test
    public void withoutAHomeThereIsNoDeploymentDirectory() {
        server.launcher.store.setValue(JBossConstant.SERVER_NAME_KEY, "default");
        assertNull(server.getBaseDeploymentLocation());
    }

    @Test
    public void generatedJspClassesMapBackToTheirJsp() {
        String className = server.javaClassnameNameForJspPath("/WEB-INF/jsp/list-items.jsp");
        assertEquals("org.apache.jsp.WEB_002dINF.jsp.list_002ditems_jsp", className);
        assertTrue(server.isProducedBy(className));
        assertFalse(server.isProducedBy("com.example.Servlet"));
        assertEquals("/WEB-INF/jsp/list-items.jsp", server.jspPathForJavaClassname(className));
        assertEquals("com.example.Servlet", server.jspPathForJavaClassname("com.example.Servlet"));
    }

    @Test
    public void ejbModelsAreNotSupported() {
        assertTrue(server.isSupportedModel(0x1));
        assertFalse(server.isSupportedModel(0x8));
        assertFalse(server.isSupportedModel(0x10));
    }

    @Test
    public void theRegistryKeepsTheEnablementAndTellsItsListeners() {
        List<String> told = new ArrayList<>();
        IAppServerRegistryListener listener = new IAppServerRegistryListener() {
            public void serverRegistered(IAppServer s) {
                told.add("registered " + (s == server));
            }

            public void serverEnabled(IAppServer s) {
                told.add("enabled " + (s == server));
            }

            public void serverDisabled(IAppServer s) {
                told.add("disabled " + (s == server));
            }
        };
        EASIECore core = EASIECore.getDefault();
        core.getServerRegistry().addListener(listener);
        try {
            core.registerServer(server);
            assertSame(server, core.getServer(server.getId()));
            assertFalse(Arrays.asList(core.getEnabledServers()).contains(server));

            core.getServerRegistry().setServerEnablement(server, true);
            assertTrue(server.isEnabled());
            assertTrue(Arrays.asList(core.getEnabledServers()).contains(server));

            core.getServerRegistry().setServerEnablement(server, false);
            assertFalse(server.launcher.store.getBoolean("SERVER_ENABLEMENT"));
            assertFalse(Arrays.asList(core.getServerRegistry().getEnabledAppServers()).contains(server));
        } finally {
            core.getServerRegistry().removeListener(listener);
        }
        assertEquals(Arrays.asList("registered true", "enabled true", "disabled true"), told);
    }

    @Test
    public void theServerRunsWhileItsLaunchLives() {
        boolean[] terminated = { false };
        ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class },
                (proxy, method, args) -> method.getName().equals("isTerminated") ? terminated[0] : null);
        assertFalse(server.isRunning());
        EASIECore.getDefault().getServerLaunchMap().put(server, launch);
        try {
            assertTrue(server.isRunning());
            terminated[0] = true;
            assertFalse(server.isRunning());
        } finally {
            EASIECore.getDefault().getServerLaunchMap().remove(server);
        }
    }

    @Test
    public void aVersionLauncherTakesTheFamilySettingsOnlyWhileItHasNone() {
        Preferences family = new Preferences();
        family.setValue(JBossConstant.JBOSS_HOME_KEY, "/opt/jboss");
        family.setValue(JBossConstant.SERVER_NAME_KEY, "default");
        Preferences version = new Preferences();
        server.launcher.migrate(family, version);
        assertEquals("/opt/jboss", version.getString(JBossConstant.JBOSS_HOME_KEY));
        assertEquals("default", version.getString(JBossConstant.SERVER_NAME_KEY));

        Preferences configured = new Preferences();
        configured.setValue(JBossConstant.JBOSS_HOME_KEY, "/srv/jboss4");
        server.launcher.migrate(family, configured);
        assertArrayEquals(new String[] { JBossConstant.JBOSS_HOME_KEY }, configured.propertyNames());
        assertEquals("/srv/jboss4", configured.getString(JBossConstant.JBOSS_HOME_KEY));
    }
}
