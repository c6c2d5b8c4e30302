/*
 * Opens the BIRT new-report wizard, initialised with the active page's selection when it is a
 * structured one, from either a workbench action or a cheat-sheet step. A cheat-sheet run first
 * records the cheat sheet's ID and passes it to the wizard; a menu run passes the last recorded
 * ID, which is null until a cheat sheet has run.
 */
package com.privavik.eclipse.reporting.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.birt.report.designer.ui.ide.wizards.NewReportWizard;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

public class NewReportActionDelegate extends Action 
	implements IWorkbenchWindowActionDelegate, ICheatSheetAction 
{
	private String cheatSheetId;
    public NewReportActionDelegate() {
    	super();
    }
    public void run() {
        // Passes this object as the action; run(IAction) never reads its argument.
        run(this);
    }

    public void run(IAction action) 
    {
		NewReportWizard wizard = new NewReportWizard();
		wizard.setCheatSheetId(cheatSheetId);
		
		ISelection selection = UIUtil.getActivePage().getSelection();

		// With any other kind of selection the wizard is launched without init.
		if(selection instanceof IStructuredSelection){
			wizard.init(Util.getWorkbench(), (IStructuredSelection)selection);
		}
		WizardUtil.launchWizard(wizard);
    }
    
    public void run(final String[] params, final ICheatSheetManager manager) {
    	// Only the cheat-sheet ID is used; params are ignored.
    	cheatSheetId = manager.getCheatSheetID();
    	run(null);
    }
    
    public void init( IWorkbenchWindow window ){}
    public void dispose(){}
    public void selectionChanged(IAction action, ISelection selection){}
}
