package com.privavik.eclipse.easie.weblogic9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.weblogic.WeblogicConstant;
import com.privavik.eclipse.easie.weblogic.WeblogicServer;
import com.privavik.eclipse.easie.weblogic.preference.WeblogicFamilyPreferencePage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WebLogic 9 launcher's early start-up registers its server; the server starts only when the
 * BEA home, the WebLogic directory and the administrator are set, checked in that order; the
 * generated servlet of a JSP maps back to the JSP; the family page links to each version's page.
 */
public class Weblogic9StartupTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Weblogic9LauncherPlugin {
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
        WeblogicServer server = Weblogic9.getDefault();
        assertEquals("Weblogic9_server_defaultinstanceid", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
    }

    @Test
    public void theSettingsAreCheckedInOrderBeforeAStart() throws Exception {
        IPreferenceStore prefs = launcher.getPreferenceStore();
        File home = Files.createTempDirectory("bea").toFile();
        prefs.setValue(WeblogicConstant.BEA_HOME_KEY, "");
        assertStartFails(WeblogicConstant.BEA_HOME_PROMPT_KEY);
        prefs.setValue(WeblogicConstant.BEA_HOME_KEY, home.getPath());
        prefs.setValue(WeblogicConstant.WLS_DIRECTORY_KEY, new File(home, "missing").getPath());
        assertStartFails(WeblogicConstant.WLS_DIRECTORY_PROMPT_KEY);
        prefs.setValue(WeblogicConstant.WLS_DIRECTORY_KEY, home.getPath());
        prefs.setValue(WeblogicConstant.ADMIN_USER_KEY, "");
        assertStartFails(WeblogicConstant.ADMIN_USER_PROMPT_KEY);
        prefs.setValue(WeblogicConstant.ADMIN_USER_KEY, "weblogic");
        prefs.setValue(WeblogicConstant.ADMIN_PASSWORD_KEY, "");
        assertStartFails(WeblogicConstant.ADMIN_PASSWORD_PROMPT_KEY);
        assertFalse(Weblogic9.getDefault().isConfigured());
    }

    @Test
    public void aGeneratedServletMapsBackToItsJsp() {
        WeblogicServer server = Weblogic9.getDefault();
        String className = server.javaClassnameNameForJspPath("/foo/my-page.jsp");
        assertEquals("jsp_servlet._foo.__my_45_page", className);
        assertEquals("jsp_servlet.__index", server.javaClassnameNameForJspPath("index.jsp"));
        assertTrue(server.isProducedBy(className));
        assertFalse(server.isProducedBy("org.apache.jsp.index_jsp"));
        assertEquals("/foo/my-page.jsp", server.jspPathForJavaClassname(className));
        assertEquals("com.example.Other", server.jspPathForJavaClassname("com.example.Other"));
    }

    @Test
    public void aLongJspPathWithManyHyphensMapsBackToItsJsp() {
        WeblogicServer server = Weblogic9.getDefault();
        String path = "/" + "a-".repeat(150) + "b.jsp";
        assertEquals(path, server.jspPathForJavaClassname(server.javaClassnameNameForJspPath(path)));
    }

    @Test
    public void packagedModulesGoToTheAutodeployFolder() {
        launcher.getPreferenceStore().setValue("RUNTIME_ROOT_DIRECTORY", "/opt/bea/domain");
        assertEquals("/opt/bea/domain" + File.separator + "autodeploy",
                Weblogic9.getDefault().getPackagedDeploymentLocation(0));
    }

    @Test
    public void theFamilyPageLinksToEachVersion() {
        Shell shell = new Shell(Display.getDefault());
        try {
            new WeblogicFamilyPreferencePage().createControl(shell);
            List<String> links = new ArrayList<>();
            collectLinks(shell, links);
            assertEquals(5, links.size());
            assertTrue(links.contains("family.link.weblogic9"));
        } finally {
            shell.dispose();
        }
    }

    private static void collectLinks(Composite theParent, List<String> theLinks) {
        for (Control child : theParent.getChildren()) {
            if (child instanceof Link) {
                theLinks.add(((Link) child).getText());
            } else if (child instanceof Composite) {
                collectLinks((Composite) child, theLinks);
            }
        }
    }

    private static void assertStartFails(String theMessage) {
        try {
            Weblogic9.getDefault().start(false);
            fail("started without " + theMessage);
        } catch (PrivavikCoreException e) {
            assertEquals(theMessage, e.getMessage());
        }
    }
}
