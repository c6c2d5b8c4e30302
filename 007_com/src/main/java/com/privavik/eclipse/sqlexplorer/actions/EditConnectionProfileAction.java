/*
 * Action that opens DatabaseDriverWizard to edit a connection profile. It uses the view and
 * selection fields inherited from AbstractConnectionProfileAction.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.wizards.DatabaseDriverWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

public class EditConnectionProfileAction extends AbstractConnectionProfileAction {

	public EditConnectionProfileAction(DatabaseView view) {
		super(view,Messages.EditConnectionProfileAction_text,ImageDescriptor.createFromURL(SQLExplorerImages.getEditProfileWizardIcon()));
		
	}

	public EditConnectionProfileAction() {
		this(null);
	}

	@Override
	public void basicRun() {
		// The wizard is initialised with the workbench and the current selection.
		// WizardDialog.open blocks until the dialog closes, and the tree is then refreshed whether
		// the wizard finished or was cancelled.
		DatabaseDriverWizard wizard = new DatabaseDriverWizard(2);
		wizard.init(_view.getSite().getWorkbenchWindow().getWorkbench(),_selection);
		WizardDialog dialog = new WizardDialog(_view.getSite().getShell(),wizard);
		dialog.open();
		_view.getTreeViewer().refresh();
	}
}
