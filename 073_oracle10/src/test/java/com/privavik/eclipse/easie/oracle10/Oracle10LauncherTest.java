package com.privavik.eclipse.easie.oracle10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.oracle.OracleConstant;
import com.privavik.eclipse.easie.oracle10.preference.Oracle10LauncherPreferencePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Oracle AS 10 launcher registers its server at start-up; its page asks for the admin user
 * that its shutdown command names.
 */
public class Oracle10LauncherTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends Oracle10LauncherPlugin {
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
        Oracle10 server = Oracle10.getDefault();
        assertEquals("Oracle10_server_defaultinstanceid", server.getId()); //$NON-NLS-1$
        assertEquals("Oracle10_server_typename", server.getTypeName()); //$NON-NLS-1$
        assertSame(server, EASIECore.getDefault().getServer(server.getId()));
    }

    @Test
    public void thePageAsksForTheAdminUserAndTheShutdownCommandNamesIt() {
        Shell shell = new Shell(Display.getDefault());
        List<String> labels = new ArrayList<>();
        try {
            Oracle10LauncherPreferencePage page = new Oracle10LauncherPreferencePage();
            page.init(null);
            page.createControl(shell);
            collect(shell, labels);
        } finally {
            shell.dispose();
        }
        assertEquals(true, labels.contains("prompt.oraclehome")); //$NON-NLS-1$
        assertEquals(true, labels.contains("prompt.adminname")); //$NON-NLS-1$
        launcher.getPreferenceStore().setValue(Oracle10Constant.ADMIN_NAME_KEY, "oc4jadmin"); //$NON-NLS-1$
        launcher.getPreferenceStore().setValue(OracleConstant.HOST_AND_PORT_KEY, "localhost:23791"); //$NON-NLS-1$
        assertEquals("ormi://localhost:23791", //$NON-NLS-1$
                Oracle10Constant.SHUTDOWN_PROGRAM_ARGS[0].getParameterString(launcher.getPreferenceStore()));
        assertEquals("oc4jadmin", //$NON-NLS-1$
                Oracle10Constant.SHUTDOWN_PROGRAM_ARGS[1].getParameterString(launcher.getPreferenceStore()));
    }

    private static void collect(Composite theParent, List<String> theLabels) {
        for (Control child : theParent.getChildren()) {
            if (child instanceof Label) {
                theLabels.add(((Label) child).getText());
            } else if (child instanceof Composite) {
                collect((Composite) child, theLabels);
            }
        }
    }
}
