package com.privavik.eclipse.easie.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.lang.reflect.Proxy;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * The Tomcat family's server rules: the classes Jasper compiles from JSPs map back to them, EJB
 * and enterprise models are not deployed to Tomcat, and the product's own Tomcat servers run only
 * on a VM their launcher accepts (any other Tomcat on any installed VM).
 */
public class TomcatServerTest {

    /** A launcher plug-in outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends EASIEPlugin {
        final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }
    }

    /** A Tomcat version as the version parts write one. */
    static class TestTomcat extends Tomcat {
        final InMemoryLauncher launcher = new InMemoryLauncher();
        final String id;

        TestTomcat() {
            this("test.tomcat");
        }

        TestTomcat(String theId) {
            id = theId;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return "Tomcat test";
        }

        public PrivavikPlugin getLauncherPlugin() {
            return launcher;
        }

        public String getPreferenceRoot() {
            return "test.preferencepage";
        }
    }

    @Test
    public void generatedJspClassesMapBackToTheirJsp() {
        TestTomcat server = new TestTomcat();
        String className = server.javaClassnameNameForJspPath("/WEB-INF/views/order-list.jsp");
        assertEquals("org.apache.jsp.WEB_002dINF.views.order_002dlist_jsp", className);
        assertTrue(server.isProducedBy(className));
        assertEquals("/WEB-INF/views/order-list.jsp", server.jspPathForJavaClassname(className));
        assertEquals("org.apache.jsp.other_jsp", server.jspPathForJavaClassname("org.apache.jsp.other_jsp"));
    }

    @Test
    public void theProductsTomcatsAskTheirLauncherWhichVMsTheyRunOn() {
        File installed = new File(System.getProperty("java.home"));
        IVMInstall oldVM = vm(installed, "1.4.2");
        InMemoryLauncher java5Launcher = new InMemoryLauncher() {
            @Override
            protected boolean isValidVM(IVMInstall theVM) {
                return !"1.4.2".equals(((IVMInstall2) theVM).getJavaVersion());
            }
        };
        TestTomcat builtIn = new TestTomcat("tomcatServer") {
            @Override
            public PrivavikPlugin getLauncherPlugin() {
                return java5Launcher;
            }
        };
        assertFalse(builtIn.isValidVM(oldVM));
        assertTrue(builtIn.isValidVM(vm(installed, "17.0.15")));
        assertTrue(new TestTomcat().isValidVM(oldVM));
        assertFalse(new TestTomcat().isValidVM(vm(new File(installed, "removed"), "17.0.15")));
    }

    /** A VM as JDT describes one: where it is installed and its Java version. */
    private static IVMInstall vm(File theLocation, String theVersion) {
        return (IVMInstall) Proxy.newProxyInstance(TomcatServerTest.class.getClassLoader(),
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

    @Test
    public void onlyWebAndPlainModelsAreDeployed() {
        TestTomcat server = new TestTomcat();
        assertTrue(server.isSupportedModel(0x1));
        assertTrue(server.isSupportedModel(0x20));
        assertFalse(server.isSupportedModel(0x2));
        assertFalse(server.isSupportedModel(0x4));
        assertFalse(server.isSupportedModel(0x8));
        assertFalse(server.isSupportedModel(0x10));
    }
}
