/*
 * Opens the wizard for importing a driver profile in a modal dialog. One object serves both as a
 * plain JFace action and as a view action delegate, and run(IAction) forwards to run(). The
 * constructor fixes the id, the label, the tooltip and the workbench's import-wizard icon.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.wizards.ImportDriverProfileWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;

public class ImportDriverProfileAction extends Action implements
		IViewActionDelegate {
	public static final String ID = "com.privavik.eclipse.sqlexplorer.actions.import.driver.profile"; //$NON-NLS-1$

	public ImportDriverProfileAction() {
		super();
		setId(ID);
		setText(Messages.ImportDriverProfileAction_text);
		setToolTipText(Messages.ImportDriverProfileAction_text);
		PlatformUI.getWorkbench().getSharedImages();
		// The icon is fetched by its key from the workbench image registry.
		setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_IMPORT_WIZ")); //$NON-NLS-1$
	}

	public void run() {
		vU.A__111164asdfae2342fa(true);
		ImportDriverProfileWizard importWizard = new ImportDriverProfileWizard();
		WizardDialog dialog = new WizardDialog(getShell(), importWizard);
		// open blocks until the wizard is finished or cancelled; its return code is not used.
		dialog.open();
	}

	private Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Returns null when no workbench window is active, and WizardDialog then opens without a
		// parent shell.
		Shell shell = (window == null) ? null : window.getShell();
		return shell;
	}

	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Delegate calls reach the same code as direct action runs; the IAction argument is
		// ignored.
		run();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
