package com.privavik.eclipse.easie.websphere61.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.websphere61.Websphere61;
import com.privavik.eclipse.easie.websphere61.WebsphereConstant;
import com.privavik.eclipse.easie.websphere61.WebsphereLauncherPlugin;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WebSphere 6.1 page: typing the WebSphere home fills in the profile directory (when the
 * default profile is there) and the node and cell names; OK stores them for the WebSphere 6.1
 * server, which its launcher registers at start-up, and tells the registry when the server is
 * enabled.
 */
public class WebsphereLauncherPreferencePageTest {

    /** The launcher outside the framework: its preferences live in memory. */
    static class InMemoryLauncher extends WebsphereLauncherPlugin {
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

    @BeforeClass
    public static void startLauncher() {
        launcher = new InMemoryLauncher();
        launcher.earlyStartup();
    }

    @Test
    public void theHomeFillsInTheProfileAndNamesAndOkStoresThemForTheServer() throws Exception {
        Websphere61 server = Websphere61.getDefault();
        assertSame(server, EASIECore.getDefault().getServer("websphere61Server")); //$NON-NLS-1$
        assertEquals(launcher.getResourceString(WebsphereConstant.WEBSPHERE_HOME_PROMPT_KEY), server.getValidationMessage());

        File home = Files.createTempDirectory("was61").toFile(); //$NON-NLS-1$
        File profile = new File(home, "profiles" + File.separator + "AppSrv01"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(profile.mkdirs());
        String host = InetAddress.getLocalHost().getHostName();

        Shell shell = new Shell(Display.getDefault());
        try {
            WebsphereLauncherPreferencePage page = new WebsphereLauncherPreferencePage();
            // init(IWorkbench) is the licence check (in force: it refuses here); the test begins behind it
            page.createControl(shell);
            type(texts(shell).get(0), home.getPath() + File.separator);
            // the "Enable" radio button
            Button enable = buttons(shell).get(0);
            enable.setSelection(true);
            enable.notifyListeners(SWT.Selection, new Event());
            assertTrue(page.performOk());
        } finally {
            shell.dispose();
        }

        IPreferenceStore prefs = launcher.getPreferenceStore();
        assertEquals(home.getPath(), new File(prefs.getString(WebsphereConstant.WEBSPHERE_HOME_KEY)).getPath());
        assertEquals(home.getPath() + File.separator + "profiles" + File.separator + "AppSrv01", //$NON-NLS-1$ //$NON-NLS-2$
                prefs.getString(WebsphereConstant.PROFILE_ROOT_KEY));
        assertEquals(host + "Node01", prefs.getString(WebsphereConstant.NODENAME_KEY)); //$NON-NLS-1$
        assertEquals(host + "Node01Cell", prefs.getString(WebsphereConstant.CELLNAME_KEY)); //$NON-NLS-1$
        assertTrue(server.isEnabled());
        assertTrue(Arrays.asList(EASIECore.getDefault().getEnabledServers()).contains(server));
    }

    @Test
    public void aHomeWithoutTheDefaultProfileLeavesTheProfileToTheUser() throws Exception {
        File home = Files.createTempDirectory("was61-bare").toFile(); //$NON-NLS-1$
        launcher.getPreferenceStore().setValue(WebsphereConstant.PROFILE_ROOT_KEY, ""); //$NON-NLS-1$
        Shell shell = new Shell(Display.getDefault());
        try {
            WebsphereLauncherPreferencePage page = new WebsphereLauncherPreferencePage();
            page.createControl(shell);
            type(texts(shell).get(0), home.getPath());
            assertEquals("", texts(shell).get(1).getText()); //$NON-NLS-1$
            assertTrue(page.performOk());
        } finally {
            shell.dispose();
        }
        assertEquals(launcher.getResourceString(WebsphereConstant.PROFILE_ROOT_PROMPT_KEY),
                Websphere61.getDefault().getValidationMessage());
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

    private static List<Button> buttons(Composite theParent) {
        List<Button> buttons = new ArrayList<>();
        for (Control child : theParent.getChildren()) {
            if (child instanceof Button && (child.getStyle() & SWT.RADIO) != 0) {
                buttons.add((Button) child);
            } else if (child instanceof Composite) {
                buttons.addAll(buttons((Composite) child));
            }
        }
        return buttons;
    }
}
