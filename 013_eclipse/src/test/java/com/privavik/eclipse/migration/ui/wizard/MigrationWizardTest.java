package com.privavik.eclipse.migration.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.migration.core.IMigrationCandidate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Install Facet on a project that is not migrated > Migrate: the migration wizard lists the projects and Finish migrates each.
 */
public class MigrationWizardTest {

    @Test
    public void finishMigratesEveryListedProject() {
        final List<String> migrated = new ArrayList<String>();
        IMigrationCandidate[] candidates = { candidate("shop", migrated), candidate("site", migrated) };
        Shell shell = new Shell(Display.getDefault());
        try {
            MigrationWizard wizard = new MigrationWizard(candidates);
            WizardDialog dialog = new WizardDialog(shell, wizard);
            dialog.create();
            org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) ((org.eclipse.swt.widgets.Composite) wizard.getPages()[0]
                    .getControl()).getChildren()[1];
            assertEquals(2, list.getItemCount());

            assertTrue(wizard.performFinish());
            assertEquals("[shop, site]", migrated.toString());
        } finally {
            shell.dispose();
        }
    }

    private static IMigrationCandidate candidate(final String name, final List<String> migrated) {
        return new IMigrationCandidate() {
            public String getName() {
                return name;
            }

            public void migrate(IProgressMonitor monitor) {
                migrated.add(name);
            }
        };
    }
}
