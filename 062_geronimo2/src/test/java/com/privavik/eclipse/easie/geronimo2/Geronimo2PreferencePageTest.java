package com.privavik.eclipse.easie.geronimo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.geronimo2.preference.Geronimo2LauncherPreferencePage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Geronimo 2 page at the server's preference root: a home directory that does not exist keeps the
 * page from being accepted, an existing one is stored in the server's settings.
 */
public class Geronimo2PreferencePageTest {

    private Shell shell;

    @Before
    public void openShell() {
        Geronimo2StartupTest.startUp();
        shell = new Shell(Display.getDefault());
    }

    @After
    public void closeShell() {
        shell.dispose();
    }

    @Test
    public void theHomeDirectoryMustExistBeforeItIsStored() throws Exception {
        Geronimo2LauncherPreferencePage page = new Geronimo2LauncherPreferencePage();
        page.init(null);
        page.createControl(shell);
        Text home = texts(shell).get(0);

        type(home, "/no/such/geronimo");
        assertFalse(page.isValid());

        File dir = Files.createTempDirectory("geronimo").toFile();
        dir.deleteOnExit();
        type(home, dir.getPath());
        assertTrue(page.isValid());
        assertTrue(page.performOk());
        assertEquals(dir.getPath(), Geronimo2LauncherPlugin.getInstance().getPreferenceStore()
                .getString(Geronimo2Constant.GERONIMO_HOME_KEY));
    }

    /** As a user types it: the field checks its value on the key's release. */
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
