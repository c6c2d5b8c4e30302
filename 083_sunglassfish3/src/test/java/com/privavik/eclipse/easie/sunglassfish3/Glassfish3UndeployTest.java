package com.privavik.eclipse.easie.sunglassfish3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * The GlassFish v3 Prelude server asks the domain's autodeploy directory to undeploy a module by
 * writing its "_undeployRequested" marker, and waits until the server has taken it away; a
 * module outside autodeploy is left alone.
 */
public class Glassfish3UndeployTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends Glassfish3LauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        @Override
        public void log(String theMessage) {
        }
    }

    @Test
    public void undeployingAnAutodeployedModuleWaitsForTheServerToTakeTheMarker() throws Exception {
        new InMemoryLauncher().earlyStartup();
        Glassfish3Prelude server = Glassfish3Prelude.getDefault();
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));

        File domain = Files.createTempDirectory("glassfish3").toFile();
        File autodeploy = new File(domain, "autodeploy");
        File exploded = new File(autodeploy, "shop");
        exploded.mkdirs();
        File marker = new File(autodeploy, "shop_undeployRequested");
        AtomicBoolean seen = new AtomicBoolean();
        Thread glassfish = new Thread(() -> {
            for (int i = 0; i < 300 && !seen.get(); i++) {
                if (marker.exists()) {
                    seen.set(true);
                    marker.delete();
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        glassfish.start();
        long start = System.currentTimeMillis();
        server.beforeUndeployment(new Path(new File(exploded, "index.jsp").getPath()), true, 0);
        glassfish.join();
        assertTrue(seen.get());
        assertFalse(marker.exists());
        assertTrue(System.currentTimeMillis() - start < 2500);

        File elsewhere = new File(domain, "applications");
        elsewhere.mkdirs();
        server.beforeUndeployment(new Path(new File(elsewhere, "shop.war").getPath()), false, 0);
        assertEquals(0, elsewhere.list().length);
    }
}
