package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.wizards.ConnectionProfileWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Implements the creation of a new connection profile
 * 
 */
public class NewConnectionProfileAction extends AbstractConnectionProfileAction {

    /**
     * Creates a new connection profile action
     * 
     * @param view
     *            the database view
     */
    public NewConnectionProfileAction(DatabaseView view) {
        super(view, Messages.NewConnectionProfileAction_text, ImageDescriptor
                .createFromURL(SQLExplorerImages.getNewProfileWizardIcon()));
    }

    /**
     * Leaves the view null. run reads the view's site, so this form needs a view before it runs.
     */
    public NewConnectionProfileAction() {
        this(null);
    }

    /**
     * Creating a profile does not depend on anything selected in the view.
     */
    protected boolean requiresSelection() {
        return false;
    }

    public void run() {
        // 1 selects the new-profile mode of the wizard
        ConnectionProfileWizard wizard = new ConnectionProfileWizard(1);
        wizard.init(_view.getSite().getWorkbenchWindow().getWorkbench(), null);
        WizardDialog dialog = new WizardDialog(_view.getSite().getShell(),
                wizard);

        dialog.open();
    }
}
