package com.privavik.eclipse.easie.tomcat.myeclipse.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerRegistryListener;
import com.privavik.eclipse.easie.tomcat.myeclipse.BuiltInTomcatLauncher;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcat;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The built-in Tomcat's page (Window > Preferences > Built-in Tomcat): the port must be a TCP
 * port, OK stores the fields, and the server registry hears of an enablement change once.
 */
public class BuiltInTomcatPreferencePageTest {

    @Test
    public void thePageStoresThePortAndTellsTheRegistryOfADisabledServerOnce() throws Exception {
        IPreferenceStore prefs = BuiltInTomcatLauncher.get().getPreferenceStore();
        prefs.setValue("SERVER_ENABLEMENT", true);
        List<String> events = new ArrayList<>();
        IAppServerRegistryListener listener = new IAppServerRegistryListener() {
            public void serverRegistered(IAppServer theServer) {
            }

            public void serverEnabled(IAppServer theServer) {
                events.add("enabled " + theServer.getId());
            }

            public void serverDisabled(IAppServer theServer) {
                events.add("disabled " + theServer.getId());
            }
        };
        EASIECore.getDefault().addListener(listener);
        Shell shell = new Shell(Display.getDefault());
        try {
            MyEclipseTomcatLauncherPreferencePage page = new MyEclipseTomcatLauncherPreferencePage();
            page.createControl(shell);
            Text port = texts(shell).get(1);
            assertEquals("8080", port.getText());

            port.setText("70000");
            port.notifyListeners(SWT.KeyUp, new Event());
            assertFalse(page.isValid());
            assertEquals("The port number must be between 1 and 65535", page.getErrorMessage());

            port.setText("8181");
            port.notifyListeners(SWT.KeyUp, new Event());
            assertTrue(page.isValid());
            Button disable = radio(shell, "Disable");
            disable.setSelection(true);
            disable.notifyListeners(SWT.Selection, null);
            assertTrue(page.performOk());
            assertTrue(page.performOk());
        } finally {
            shell.dispose();
            EASIECore.getDefault().removeListener(listener);
        }
        assertEquals(8181, prefs.getInt("embedded.server.port"));
        assertFalse(MyEclipseTomcat.getDefault().isEnabled());
        List<String> expected = new ArrayList<>();
        expected.add("disabled " + MyEclipseTomcat.getDefault().getId());
        assertEquals(expected, events);
        prefs.setValue("SERVER_ENABLEMENT", true);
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

    private static Button radio(Composite theParent, String theLabel) {
        for (Control child : theParent.getChildren()) {
            if (child instanceof Button && theLabel.equals(((Button) child).getText())) {
                return (Button) child;
            } else if (child instanceof Composite) {
                Button found = radio((Composite) child, theLabel);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
