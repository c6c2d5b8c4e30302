/*
 * Offers a workbench action that opens the support-creation wizard for a selected project that is
 * open, has the Java nature and lacks the nature id tested below. selectionChanged resolves the
 * selection to a project, stores it in javaProject and enables or disables the action. run calls
 * preRunValidate and then basicRun, which uses the stored project, part and selection to open the
 * wizard. selectionChanged must have stored a project before run, or basicRun returns without
 * doing anything.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.NewHibernateSupportCreationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddHibernateCapabilitiesActionDelegate extends
		LicenseValidatingActionDelegate implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate {

	/**
	 * Set only by selectionChanged; null whenever the current selection does not qualify, which
	 * makes basicRun a no-op.
	 */
	private IJavaProject javaProject;

    private IAction action;

    private IWorkbenchPart part;

    /**
     * Kept so basicRun can pass the same selection back to Util.reselectProject after the wizard
     * finishes.
     */
    private ISelection selection; 
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	public void run(IAction theAction) {
        preRunValidate();
        basicRun();
    }

    public void basicRun() {
		if(javaProject == null){
			return;
		} else {
			// Window-level invocations never call setActivePart, so the active shell is the
			// fallback for that path.
			Shell shell = part != null ? part.getSite().getShell() : Util.getActiveShell(); //if we were invoked from the menu, 'part' is null ...
			
			NewHibernateSupportCreationWizard wiz = new NewHibernateSupportCreationWizard(new HibernateProject(
														javaProject.getProject()
														));
			
			WizardDialog dialog = new WizardDialog(shell, wiz);
			
			// Only a finished wizard disables the action; cancelling leaves it enabled so the user
			// can try again.
			if(dialog.open() == WizardDialog.OK) {
	            setActionEnabled(action, false);
	            Util.reselectProject(part, action, selection);
	            
			}
		}		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {}

    public void selectionChanged(IAction theAction, ISelection selection) {
        this.action = theAction;
        this.selection = selection; 

        // Cleared first, so every early return below leaves basicRun with nothing to act on.
        this.javaProject = null;           

        final boolean ok = selection instanceof IStructuredSelection;
        
        if (!ok) {
	        setActionEnabled(action, false);
            return;
        }
        
        try {
	            IResource selectedResource = Util.extractSelection(selection);
	            if (selectedResource == null) {
	                setActionEnabled(action, false);
	                return;
	            }
	            IProject resource = selectedResource.getProject();

                // Assigned before the checks so the condition below can veto it by setting it back
                // to null; if this call throws, the field is still null from above.
                this.javaProject = Util.getJavaProject(resource);
                
	            // we don't accept projects that are closed
	            // we don't accept projects that don't have
	            // java nature
	            // we don't accept projects that already have
	            // hibernate nature
	            if (resource == null || !resource.isOpen()
	                    || !resource.hasNature("org.eclipse.jdt.core.javanature")
	                    || resource.hasNature("com.privavik.eclipse.hibernate.hibernatenature"))
	                javaProject = null;

				// Enabled exactly when a project passed every check.
				setActionEnabled(action, javaProject != null);
        } catch(Exception e){
	        // Any exception from the lookups or nature checks is logged and disables the action.
	        HibernateCore.error("Error:", e); 
            setActionEnabled(action, false);
		}
    }
}
