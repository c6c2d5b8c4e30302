package com.privavik.eclipse.easie.tomcat7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.tomcat7.preference.Tomcat7LauncherPreferencePage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Tomcat 7 launcher: its early start-up registers the server, its page fills the server's
 * directories, and a start is refused, with the page's own prompt, until they exist.
 */
public class Tomcat7ServerTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends Tomcat7LauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        @Override
        public void log(String theMessage) {
        }
    }

    private static InMemoryLauncher launcher;

    /** The one launcher of the test run (Tomcat7 reads the launcher that was created last). */
    @BeforeClass
    public static synchronized void startLauncher() {
        if (launcher == null) {
            launcher = new InMemoryLauncher();
            launcher.earlyStartup();
        }
    }

    @Test
    public void earlyStartupRegistersTheServer() {
        Tomcat7 server = Tomcat7.getDefault();
        assertEquals("Tomcat7_server_defaultinstanceid", server.getId());
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
        assertSame(launcher, server.getLauncherPlugin());
    }

    @Test
    public void aStartNamesTheFirstMissingDirectory() throws Exception {
        IPreferenceStore prefs = launcher.getPreferenceStore();
        // a JDK named in the settings: the check for it comes after the server's own ones
        prefs.setValue("JDK_INSTALLATION_NAME", "jdk-17");
        File home = Files.createTempDirectory("tomcat7").toFile();
        prefs.setValue("TOMCAT_HOME", new File(home, "missing").getPath());
        assertStartRefused("prompt.tomcathome");
        prefs.setValue("TOMCAT_HOME", home.getPath());
        prefs.setValue("TOMCAT_BASE", "");
        assertStartRefused("prompt.tomcatbase");
        prefs.setValue("TOMCAT_BASE", home.getPath());
        prefs.setValue("TOMCAT_TEMP", new File(home, "temp").getPath());
        assertStartRefused("prompt.tomcattemp");
    }

    @Test
    public void theHomeTypedOnThePageSetsBaseAndTempForTheServer() throws Exception {
        File home = Files.createTempDirectory("tomcat7home").toFile();
        new File(home, "temp").mkdir();
        Shell shell = new Shell(Display.getDefault());
        try {
            Tomcat7LauncherPreferencePage page = new Tomcat7LauncherPreferencePage();
            page.init(null);
            page.createControl(shell);
            Text homeText = texts(shell).get(0);
            homeText.setText(home.getPath() + File.separator);
            homeText.notifyListeners(SWT.KeyUp, new Event());
            assertTrue(page.isValid());
            assertTrue(page.performOk());
        } finally {
            shell.dispose();
        }
        IPreferenceStore prefs = Tomcat7.getDefault().getServerPreferences();
        assertEquals(home.getPath(), prefs.getString("TOMCAT_BASE"));
        assertEquals(home.getPath() + File.separator + "temp", prefs.getString("TOMCAT_TEMP"));
        assertEquals(home.getPath().replace('\\', '/'), Tomcat7.getDefault().getBaseDeploymentLocation());
    }

    private static void assertStartRefused(String thePrompt) {
        try {
            Tomcat7.getDefault().start(false);
            fail("started without " + thePrompt);
        } catch (PrivavikCoreException e) {
            assertEquals(thePrompt, e.getMessage());
        }
    }

    private static List<Text> texts(Composite theParent) {
        List<Text> texts = new ArrayList<>();
        for (Control child : theParent.getChildren()) {
            if (child instanceof Text) {
                texts.add((Text) child);
            } else if (child instanceof Composite) {
                texts.addAll(texts((Composite) child));
            }
        }
        return texts;
    }
}
