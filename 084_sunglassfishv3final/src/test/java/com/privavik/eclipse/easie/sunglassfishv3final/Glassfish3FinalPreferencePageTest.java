package com.privavik.eclipse.easie.sunglassfishv3final;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.sunglassfishv3final.preference.Glassfish3FinalLauncherPreferencePage;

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
import org.junit.Test;

/**
 * The GlassFish v3 page (its licence check in init aside): the install directory and the domain
 * name typed on it give the server's configuration and domain directories and the files the
 * launch names inside them.
 */
public class Glassfish3FinalPreferencePageTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends Glassfish3FinalLauncherPlugin {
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
    public void theInstallDirectoryGivesTheDomainAndItsFiles() throws Exception {
        InMemoryLauncher launcher = new InMemoryLauncher();
        launcher.earlyStartup();
        File home = Files.createTempDirectory("glassfish3").toFile();
        String sep = File.separator;
        Shell shell = new Shell(Display.getDefault());
        try {
            Glassfish3FinalLauncherPreferencePage page = new Glassfish3FinalLauncherPreferencePage();
            page.createControl(shell);
            List<Text> texts = texts(shell);
            type(texts.get(3), "domain1");
            type(texts.get(0), home.getPath() + sep);
            assertEquals(home.getPath() + sep + "config", texts.get(1).getText());
            assertEquals(home.getPath() + sep + "domains" + sep + "domain1", texts.get(4).getText());
            assertTrue(page.performOk());
        } finally {
            shell.dispose();
        }
        IPreferenceStore prefs = launcher.getPreferenceStore();
        String domain = home.getPath() + sep + "domains" + sep + "domain1";
        assertEquals(domain, prefs.getString("SUN_DOMAIN"));
        assertEquals(domain + "/config/server.policy", prefs.getString("SECURITY_POLICY"));
        assertEquals(domain + "/logs/jvm.log", prefs.getString("SUN_LOG_FILE"));
        assertEquals(home.getPath() + "/modules/autostart/", prefs.getString("FELIX_FILE_DIR"));
        assertSame(Glassfish3Final.getDefault(), EASIECore.getDefault().getServer(Glassfish3Final.getDefault().getId()));
    }

    @Test
    public void anInstallDirectoryMadeAfterItWasTypedKeepsItsPaths() throws Exception {
        new InMemoryLauncher().earlyStartup();
        File home = new File(Files.createTempDirectory("glassfish3").toFile(), "glassfishv3");
        Shell shell = new Shell(Display.getDefault());
        try {
            Glassfish3FinalLauncherPreferencePage page = new Glassfish3FinalLauncherPreferencePage();
            page.createControl(shell);
            List<Text> texts = texts(shell);
            type(texts.get(0), home.getPath());
            assertTrue(home.mkdir());
            // a key pressed in the field once the directory exists
            type(texts.get(0), home.getPath());
            assertEquals(home.getPath() + File.separator + "config", texts.get(1).getText());
        } finally {
            shell.dispose();
        }
    }

    private static void type(Text theText, String theValue) {
        theText.setText(theValue);
        theText.notifyListeners(SWT.KeyUp, new Event());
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
