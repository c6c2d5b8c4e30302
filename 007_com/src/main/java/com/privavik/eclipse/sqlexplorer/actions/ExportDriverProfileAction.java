/*
 * Opens the driver profile export wizard. The class works both as a plain action and as a view
 * action delegate: run(IAction) forwards to run, while init and selectionChanged do nothing.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.wizards.ExportDriverProfileWizard;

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

public class ExportDriverProfileAction extends Action implements IViewActionDelegate {

	/**
	 * Action id, set in the constructor.
	 */
	public static final String ID = "com.privavik.eclipse.sqlexplorer.actions.export.driver.profile";
	
	public ExportDriverProfileAction() {
		setId(ID);
		setText(Messages.ExportDriverProfileAction_text);
		setToolTipText(Messages.ExportDriverProfileAction_tooltip);
		PlatformUI.getWorkbench().getSharedImages();
		
		// The icon is the workbench's export wizard image.
		setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_EXPORT_WIZ"));
	}

	public void run() {
		vU.A__111164asdfae2342fa(true);
		
		ExportDriverProfileWizard importWizard = new ExportDriverProfileWizard();
		WizardDialog dialog = new WizardDialog(getShell(), importWizard);
		dialog.open();
	}

	/**
	 * Returns null when no workbench window is active; the wizard dialog then opens without a
	 * parent shell.
	 */
	private Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window == null ? null : window.getShell();
		return shell;
	}
	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
