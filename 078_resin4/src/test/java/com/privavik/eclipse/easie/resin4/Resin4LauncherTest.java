package com.privavik.eclipse.easie.resin4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.resin.ResinConstant;
import com.privavik.eclipse.easie.resin4.preference.Resin4LauncherPreferencePage;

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
 * The Resin 4 launcher registers its server at start-up; on its page, choosing a Resin home fills
 * in that installation's conf/resin.xml, and the server starts only with an existing home and
 * configuration file.
 */
public class Resin4LauncherTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Resin4LauncherPlugin {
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

    static InMemoryLauncher launcher;

    @BeforeClass
    public static void startUp() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
        // a JDK named in the settings: the check for it comes after the server's own ones
        launcher.getPreferenceStore().setValue("JDK_INSTALLATION_NAME", "jdk-17"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void earlyStartupRegistersTheServer() {
        Resin4 server = Resin4.getDefault();
        assertEquals("Resin4_server_default_instance_id", server.getId()); //$NON-NLS-1$
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
    }

    @Test
    public void choosingTheHomeFillsInItsConfigurationFile() throws Exception {
        File home = Files.createTempDirectory("resin").toFile();
        Shell shell = new Shell(Display.getDefault());
        try {
            Resin4LauncherPreferencePage page = new Resin4LauncherPreferencePage();
            page.init(null);
            page.createControl(shell);
            List<Text> texts = texts(shell);
            texts.get(0).setText(home.getPath());
            texts.get(0).notifyListeners(SWT.KeyUp, new Event());
            String config = home.getPath() + File.separator + "conf" + File.separator + "resin.xml"; //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals(config, texts.get(1).getText());
            assertEquals(true, page.performOk());
            assertEquals(config, launcher.getPreferenceStore().getString(ResinConstant.RESIN_CONFIG_KEY));
        } finally {
            shell.dispose();
        }
        // the configuration file does not exist yet: the server does not start
        assertEquals("prompt.resinconfig", Resin4.getDefault().getValidationMessage()); //$NON-NLS-1$
        launcher.getPreferenceStore().setValue(ResinConstant.RESIN_HOME_KEY, new File(home, "none").getPath()); //$NON-NLS-1$
        assertEquals("prompt.resinhome", Resin4.getDefault().getValidationMessage()); //$NON-NLS-1$
    }

    static List<Text> texts(Composite theParent) {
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
