package com.privavik.eclipse.easie.tcserver6;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;

import java.io.File;
import java.lang.reflect.Proxy;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * The tc Server 6 launcher: its early start-up registers the server, and it runs the server only
 * on an installed VM of Java 5 or later.
 */
public class TCServer6LauncherTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends TCServer6LauncherPlugin {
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
    public void theServerIsRegisteredAndRunsOnJava5OrLater() {
        InMemoryLauncher launcher = new InMemoryLauncher();
        launcher.earlyStartup();
        TCServer6 server = TCServer6.getDefault();
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());

        File installed = new File(System.getProperty("java.home"));
        assertTrue(launcher.isValidVM(vm(installed, "17.0.15")));
        assertTrue(launcher.isValidVM(vm(installed, "1.5.0_22")));
        assertFalse(launcher.isValidVM(vm(installed, "1.4.2_19")));
        assertFalse(launcher.isValidVM(vm(new File(installed, "removed"), "17.0.15")));
    }

    /** A VM as JDT describes one: where it is installed and its Java version. */
    private static IVMInstall vm(File theLocation, String theVersion) {
        return (IVMInstall) Proxy.newProxyInstance(TCServer6LauncherTest.class.getClassLoader(),
                new Class<?>[] { IVMInstall.class, IVMInstall2.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getInstallLocation":
                        return theLocation;
                    case "getJavaVersion":
                        return theVersion;
                    default:
                        return null;
                    }
                });
    }
}
