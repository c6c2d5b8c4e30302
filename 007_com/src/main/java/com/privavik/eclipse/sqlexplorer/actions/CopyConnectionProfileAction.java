/*
 * Connection-profile action whose basicRun opens a DatabaseDriverWizard in a WizardDialog on the
 * view's shell. The wizard is initialised with the workbench and the profile selection kept by the
 * base class.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.wizards.DatabaseDriverWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

public class CopyConnectionProfileAction extends AbstractConnectionProfileAction {

	public CopyConnectionProfileAction(DatabaseView view) {
		super(view, Messages.CopyConnectionProfileAction_text, ImageDescriptor.createFromURL(SQLExplorerImages.getCopyProfileWizardIcon()));
	}

	public CopyConnectionProfileAction() {
		// This form leaves _view null, so init must set it before basicRun dereferences _view.
		this(null);
	}
	
	/**
	 * As a delegate, this runs only after the base class's preRunValidate.
	 */
	public void basicRun() {
		DatabaseDriverWizard wizard = new  DatabaseDriverWizard(3);
        wizard.init(_view.getSite().getWorkbenchWindow().getWorkbench(), _selection);
        WizardDialog dialog = new WizardDialog(_view.getSite().getShell(), wizard);
        dialog.open();
	}
	
	
}
