package com.privavik.eclipse.easie.sunglassfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.sun.SunConstant;
import com.privavik.eclipse.easie.sunglassfish.preference.GlassfishLauncherPreferencePage;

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
 * The GlassFish page keeps its settings in the GlassFish launcher's store, which its server reads:
 * an install directory that does not exist keeps the page from being accepted.
 */
public class GlassfishPreferencePageTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends GlassfishLauncherPlugin {
        private final IPreferenceStore store = new PreferenceStore();

        @Override
        public IPreferenceStore getPreferenceStore() {
            return store;
        }

        /** Outside the framework there is no log: the texts' bundles are the host's. */
        @Override
        public void log(String theMessage) {
        }
    }

    @Test
    public void theInstallDirectoryIsStoredForTheServer() throws Exception {
        InMemoryLauncher launcher = new InMemoryLauncher();
        launcher.earlyStartup();
        // a JDK named in the settings: the check for it comes after the server's own ones
        launcher.getPreferenceStore().setValue("JDK_INSTALLATION_NAME", "jdk-17"); //$NON-NLS-1$ //$NON-NLS-2$
        File home = Files.createTempDirectory("glassfish").toFile();
        Shell shell = new Shell(Display.getDefault());
        try {
            GlassfishLauncherPreferencePage page = new GlassfishLauncherPreferencePage();
            page.init(null);
            page.createControl(shell);
            Text installDirectory = texts(shell).get(0);
            installDirectory.setText(new File(home, "missing").getPath()); //$NON-NLS-1$
            installDirectory.notifyListeners(SWT.KeyUp, new Event());
            assertFalse(page.isValid());
            installDirectory.setText(home.getPath());
            installDirectory.notifyListeners(SWT.KeyUp, new Event());
            assertTrue(page.isValid());
            assertTrue(page.performOk());
        } finally {
            shell.dispose();
        }
        assertEquals(home.getPath(), launcher.getPreferenceStore().getString(SunConstant.SUN_HOME_KEY));
        assertEquals(home.getPath().replace('\\', '/'), Glassfish.getDefault().getInstallationDirectoryPathString());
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
