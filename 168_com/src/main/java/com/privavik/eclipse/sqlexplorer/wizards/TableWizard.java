/*
 * Edits an existing table through a wizard that holds one TableWizardPage, built from the session
 * and table node passed to the constructor. The nodes are only stored here and handed to the page
 * in addPages. Finishing prints a fixed message to standard output and changes nothing in the
 * database.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This wizard allows editting of an existing table.
 */
public class TableWizard extends NewCoreWizard {
    
    private SessionTreeNode sessionNode;
    private TableNode node;

    public TableWizard(SessionTreeNode sessionNode, TableNode node) {
        this.sessionNode = sessionNode;
        this.node = node;
        setWindowTitle(Messages.TableWizard_title);
    }

    @Override
    public void addPages() {
        super.addPages();
        addPage(new TableWizardPage(sessionNode, node));
    }

    @Override
    protected void finishPage(IProgressMonitor monitor)
        throws InterruptedException, CoreException {
        System.out.println(Messages.TableWizard_finished_editing);
    }

}
