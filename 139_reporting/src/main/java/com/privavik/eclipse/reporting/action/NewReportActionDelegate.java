/*
 * Opens BIRT's new-report wizard from a workbench menu, an Action, or a cheat sheet; every entry
 * point ends in run(IAction), which builds the wizard, seeds it with the active page's selection
 * when that is structured, and launches it through WizardUtil.
 */
package com.privavik.eclipse.reporting.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.UIUtil;

import org.eclipse.birt.report.designer.ui.ide.wizards.NewReportWizard;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

@SuppressWarnings("restriction")
public class NewReportActionDelegate extends Action implements
		IWorkbenchWindowActionDelegate, ICheatSheetAction {
	private String cheatSheetId;

	public void run() {
		run(this);
	}

	public void run(IAction action) {
		NewReportWizard wizard = new NewReportWizard();
		wizard.setCheatSheetId(cheatSheetId);

		ISelection ssel = UIUtil.getActivePage().getSelection();
		if (ssel instanceof IStructuredSelection)
			wizard.init(UIUtil.getWorkbench(), (IStructuredSelection) ssel);
		WizardUtil.launchWizard(wizard);
	}

	public void run(String[] params, ICheatSheetManager manager) {
		// Stored before running so that run(IAction) hands the cheat sheet's id to the wizard;
		// later menu runs reuse the last stored id, which stays null until a cheat sheet has run
		// this instance.
		cheatSheetId = manager.getCheatSheetID();
		run(null);
	}

	public void init(IWorkbenchWindow window) {
	}

	public void dispose() {
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
}
