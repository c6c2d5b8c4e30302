/*
 * Offers a project action that is enabled only when the selection resolves to an open Java project
 * lacking the web-service nature id, and on run opens a wizard that adds web-service capabilities
 * to that project. selectionChanged stores the action, selection and resolved project,
 * setActivePart stores the part, and basicRun reads all of them. Once beginProjectUpgrade
 * succeeds, the run ends with exactly one of projectUpgraded or projectUpgradeCanceled, depending
 * on the dialog result.
 */
package com.privavik.eclipse.ws.xfire.actions;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.wizards.NewXFireWebProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddWebServiceCapabilitiesActionDelegate extends
		LicenseValidatingActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
    
	/**
	 * Set only by selectionChanged; null means there is nothing to act on, and basicRun then
	 * returns at once.
	 */
	private IJavaProject javaProject;
    private IAction action;
    private IWorkbenchPart part;
    private ISelection selection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.part = targetPart;
    }

	public void run(IAction theAction) {
		basicRun();
	}	
	
    public void basicRun() {
    	if (javaProject == null)
    		return;
    	// If the upgrade cannot begin for this project, no dialog opens and neither closing
    	// notification is sent.
    	if (!JEEProjectUtil
				.beginProjectUpgrade(javaProject.getProject(), this))
			return;
    	// Uses the active shell when no part has been set, as when the delegate runs from a window
    	// rather than a view.
    	Shell shell = part != null ? part.getSite().getShell() : Util.getActiveShell();
    	NewXFireWebProjectWizard wizard = new NewXFireWebProjectWizard(javaProject);
    	WizardDialog dialog = new WizardDialog(shell, wizard);
    	// The cast holds because selectionChanged clears javaProject for any non-structured
    	// selection, so getting past the null check means the stored selection is structured.
    	wizard.init(Util.getWorkbench(), (IStructuredSelection) selection);
    	int result = dialog.open();
    	if (result == Window.OK) {
    		JEEProjectUtil.projectUpgraded(javaProject.getProject(), this);
    		// After OK the action is disabled, and the stored part, action and selection are
    		// handed to Util.reselectProject.
    		setActionEnabled(action, false);  
    		Util.reselectProject(part, action, selection);
    	}
    	else {
    		// Cancel or close still ends the bracket opened by beginProjectUpgrade.
    		JEEProjectUtil.projectUpgradeCanceled(javaProject.getProject(), this);
    	}    	
    }

	public void selectionChanged(IAction theAction, ISelection selection) {
		this.action = theAction;
		this.selection = selection;
        boolean enabled = true;
       	// Cleared first so every early return leaves no project left over from an earlier
       	// selection.
       	javaProject = null;
       	if (!(selection instanceof IStructuredSelection)) { 
       		setActionEnabled(action, false);
       		return;
       	}
        try {
            IResource resource = Util.extractSelection(selection);
            if (resource == null) {
                setActionEnabled(action, false); 
                return;
            }            
            IProject project = resource.getProject();                     
           	// Resolved before the checks; each failing check below sets it back to null: a null or
           	// closed project, a project without the Java nature, or one that already has the
           	// web-service nature id.
           	javaProject = Util.getJavaProject(project);                	
           	if (project == null || !project.isOpen())
           		javaProject = null;           	
           	else if (!project.hasNature(JavaCore.NATURE_ID)) {
           		javaProject = null;
           	}           		
           	else if (project.hasNature("com.privavik.eclipse.ws.xfire.wsnature")) { //$NON-NLS-1$
           		javaProject = null;
           	}  
           	
           	enabled = javaProject != null; 
       	}
       	catch (Exception e)
       	{
       		// Any exception from resolving the resource or reading natures is logged and disables
       		// the action instead of propagating to the workbench.
       		XFireCore.getDefault().log("Error", e);
       		enabled = false;
       	}
       	setActionEnabled(action, enabled);		
	}

	public void init(IWorkbenchWindow window) {
		
	}

	public void dispose() {
		
	}
}
