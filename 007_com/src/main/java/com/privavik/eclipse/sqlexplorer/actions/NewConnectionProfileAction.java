/*
 * Opens the database driver wizard to create a new connection profile, and needs no selection to
 * run. basicRun takes the workbench and the parent shell from the view when one was given.
 * Otherwise it uses the platform helpers for both. It then initialises the wizard and opens it in
 * a modal wizard dialog.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.wizards.DatabaseDriverWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

public class NewConnectionProfileAction extends AbstractConnectionProfileAction {

	public NewConnectionProfileAction(DatabaseView view) {
		super(view, Messages.NewConnectionProfileAction_text, ImageDescriptor
				                .createFromURL(SQLExplorerImages.getNewProfileWizardIcon()));
	}

	public NewConnectionProfileAction() {
		// With no view, basicRun falls back to the platform's workbench and active shell.
		this(null);
	}

	public void basicRun() {
		DatabaseDriverWizard wizard = new DatabaseDriverWizard(1);
		IWorkbench workbench = null;
		if (_view != null)
			workbench = _view.getSite().getWorkbenchWindow().getWorkbench();
		else
			workbench = PlatformUtil.getWorkbench();
		// The wizard is initialised before the dialog is created, and no selection is passed to
		// it.
		wizard.init(workbench, null);
		Shell shell = null;
		if (_view != null)
			shell = _view.getSite().getShell();
		else
			shell = PlatformUIUtil.getActiveShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}

	protected boolean requiresSelection() {
		return false;
	}

}
