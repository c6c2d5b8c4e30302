package com.privavik.eclipse.easie.tomcat4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.tomcat4.preference.Tomcat4LauncherClasspathPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Tomcat 4 launcher's early start-up registers its server on the Tomcat framework; its
 * classpath page edits the launcher's own settings.
 */
public class Tomcat4StartupTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Tomcat4LauncherPlugin {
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
        Tomcat4 server = Tomcat4.getDefault();
        assertEquals("Tomcat4_server_defaultinstanceid", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
        assertEquals("com.privavik.eclipse.easie.tomcat4.preferencepage", server.getPreferenceRoot());
    }

    @Test
    public void theClasspathPageEditsTheLaunchersSettings() {
        Tomcat4LauncherClasspathPreferencePage page = new Tomcat4LauncherClasspathPreferencePage();
        page.init(null);
        assertSame(launcher.getPreferenceStore(), page.getPreferenceStore());
    }
}
