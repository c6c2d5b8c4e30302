package com.privavik.eclipse.easie.jrun;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.easie.jrun.preference.JRunFamilyPreferencePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The JRun family page shows the family's note and a link to the JRun 4 page, with the texts of
 * the JRun launcher (outside the host, their keys).
 */
public class JRunFamilyPageTest {

    /** The launcher outside the framework: its preferences live in memory, its texts are their keys. */
    static class InMemoryLauncher extends JRunLauncherPlugin {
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
    public void thePageLinksToTheJRun4Page() {
        new InMemoryLauncher();
        Shell shell = new Shell(Display.getDefault());
        try {
            JRunFamilyPreferencePage page = new JRunFamilyPreferencePage();
            page.createControl(shell);
            List<Link> links = links(shell);
            assertEquals(1, links.size());
            assertEquals("family.link.jrun4", links.get(0).getText()); //$NON-NLS-1$
        } finally {
            shell.dispose();
        }
    }

    private static List<Link> links(Composite theParent) {
        List<Link> links = new ArrayList<>();
        for (Control child : theParent.getChildren()) {
            if (child instanceof Link) {
                links.add((Link) child);
            } else if (child instanceof Composite) {
                links.addAll(links((Composite) child));
            }
        }
        return links;
    }
}
