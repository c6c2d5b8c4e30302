package com.privavik.eclipse.easie.jboss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherModesPreferencePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A JBoss version's launch page edits its server's own settings: choosing debug mode and
 * pressing OK makes the server start in debug mode.
 */
public class JBossLaunchModePageTest {

    private Shell shell;
    private JBossServerTest.TestJBoss server;

    @Before
    public void openShell() {
        shell = new Shell(Display.getDefault());
        server = new JBossServerTest.TestJBoss("test.jboss.modes");
    }

    @After
    public void closeShell() {
        shell.dispose();
    }

    @Test
    public void debugModeChosenOnThePageIsTheServersLaunchMode() {
        JBossLauncherModesPreferencePage page = new JBossLauncherModesPreferencePage() {
            protected IAppServer getServer() {
                return server;
            }
        };
        page.init(null);
        page.createControl(shell);
        assertFalse(server.getServerPreferences().getBoolean("START_IS_DEBUG"));

        Button debug = find(shell, "Debug mode");
        debug.setSelection(true);
        debug.notifyListeners(SWT.Selection, null);
        assertTrue(page.performOk());
        assertTrue(server.launcher.store.getBoolean("START_IS_DEBUG"));
    }

    private static Button find(Composite theParent, String theText) {
        for (Control child : theParent.getChildren()) {
            if (child instanceof Button && theText.equals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = find((Composite) child, theText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
