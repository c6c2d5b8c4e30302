package com.privavik.eclipse.easie.sunwebserver7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starting the Web Server 7 connector runs the instance's own start script, after writing the
 * launch mode into the instance's server.xml; without an instance directory it is refused. A
 * deployment makes a server instance reread its configuration; the admin server is left alone.
 */
public class SunWebserver7StartTest {

    /** The launcher outside the framework: its preferences live in memory, it has no log. */
    static class InMemoryLauncher extends SunWebserverLauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        @Override
        public void log(String theMessage) {

        }

        @Override
        public void log(Exception theException) {

        }
    }

    private static InMemoryLauncher launcher;

    /** One launcher for the run: the server type reads the launcher that was created first. */
    @BeforeClass
    public static void startLauncher() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
    }

    @Test
    public void startRunsTheInstanceStartScriptInDebugMode() throws Exception {
        SunWebserver7 server = SunWebserver7.getDefault();
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));

        File home = Files.createTempDirectory("webserver7").toFile();
        File instance = new File(home, "https-test");
        launcher.getPreferenceStore().setValue("SUN_WS_HOME", home.getPath());
        launcher.getPreferenceStore().setValue("SUN_WS_CONFIG", instance.getPath());
        try {
            server.start(true);
            fail("started without an instance directory");
        } catch (PrivavikCoreException e) {
            assertEquals("prompt.sunwebserverconfig", e.getMessage());
        }

        File config = new File(instance, "config");
        File bin = new File(instance, "bin");
        config.mkdirs();
        bin.mkdirs();
        File serverXml = new File(config, "server.xml");
        Files.write(serverXml.toPath(),
                "<server><jvm><debug>false</debug></jvm><virtual-server/></server>".getBytes(StandardCharsets.UTF_8));
        File started = new File(instance, "started");
        File script = new File(bin, "startserv");
        Files.write(script.toPath(), ("#!/bin/sh\necho started > '" + started.getPath() + "'\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(script.setExecutable(true));

        server.start(true);
        for (int i = 0; i < 100 && !started.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the instance's start script ran", started.exists());
        assertTrue(server.isDebug());
        assertTrue(new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8).contains("<debug>true</debug>"));
    }

    @Test
    public void aDeploymentReconfiguresTheInstanceButNotTheAdminServer() throws Exception {
        File home = Files.createTempDirectory("webserver7").toFile();
        File instance = new File(home, "https-shop");
        File admin = new File(home, "admin-server");
        for (File dir : new File[] { instance, admin }) {
            File bin = new File(dir, "bin");
            bin.mkdirs();
            File script = new File(bin, "reconfig");
            Files.write(script.toPath(), ("#!/bin/sh\necho done > '" + new File(dir, "reconfigured").getPath() + "'\n")
                    .getBytes(StandardCharsets.UTF_8));
            assertTrue(script.setExecutable(true));
        }
        SunWebserver7 server = SunWebserver7.getDefault();
        launcher.getPreferenceStore().setValue("SUN_WS_CONFIG", admin.getPath());
        server.afterDeployment(new Path(new File(admin, "auto-deploy/shop.war").getPath()), false, 0);
        launcher.getPreferenceStore().setValue("SUN_WS_CONFIG", instance.getPath());
        server.afterDeployment(new Path(new File(instance, "auto-deploy/shop.war").getPath()), false, 0);
        File reconfigured = new File(instance, "reconfigured");
        for (int i = 0; i < 100 && !reconfigured.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(reconfigured.exists());
        assertFalse(new File(admin, "reconfigured").exists());
    }
}
