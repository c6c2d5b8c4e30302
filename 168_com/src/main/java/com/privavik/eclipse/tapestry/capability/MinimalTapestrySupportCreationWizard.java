/*
 * Provides a reduced form of the Tapestry support wizard that only installs the Tapestry libraries
 * and adds the Tapestry nature, with no servlet, application or template setup. Its single page
 * edits the creationData object inherited from the superclass. performFinish then reads that data
 * when it runs the install steps inside one workspace operation. Library copying reuses the
 * inherited installSupportLibs dialog flow.
 */
package com.privavik.eclipse.tapestry.capability;

import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.privavik.eclipse.tapestry.TapestryPlugin;
import com.iw.plugins.spindle.ui.wizards.project.TapestryProjectInstaller;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class MinimalTapestrySupportCreationWizard extends NewTapestrySupportCreationWizard {
    
    private MinimalTapestrySupportMainWizardPage mainPage;
    
    public MinimalTapestrySupportCreationWizard(WebProject wProject) {
        // An empty set is passed for declared servlets because this wizard replaces addPages and
        // never builds the superclass page that receives them.
        super(wProject, Collections.EMPTY_SET);   
    }
	
	public void addPages() {
	    // Because addPages is replaced, the superclass's main and template pages are never
	    // created, so nothing in this class may rely on them.
	    mainPage = new MinimalTapestrySupportMainWizardPage(creationData);
		addPage(mainPage);
	}
	
	public final boolean performFinish() { 	    
		try {
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				// Steps run in order: libraries, then nature. An error from a step shows a dialog
				// and returns from execute, skipping later steps, yet performFinish still returns
				// true and the wizard closes.
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
					monitor.beginTask("", 100); //$NON-NLS-1$
					
					TapestryProjectInstaller installer = new TapestryProjectInstaller(creationData, getShell());
	
					IStatus status = StatusInfo.OK_STATUS;
					
					// When the project already carries the Tapestry framework library, the chosen
					// policy is ignored and only the nature is added.
					if ( !installer.projectHasTapestryFrameworkLibrary()) {
					    // library policy: 0 = copy jars to WEB-INF/lib, 1 = framework library, 2 = none
					    switch (creationData.getTapestryLibraryPolicy()) {
					        case 0: 
					            status = installSupportLibs(installer, new SubProgressMonitor(monitor, 10));
					            break;
					        case 1:
					            status = installer.installTapestryFrameworkLibrary(new SubProgressMonitor(monitor, 10));
					            break;
					        case 2:
					            status = StatusInfo.OK_STATUS;
					            break;
					    }
						// Only ERROR severity stops the install; OK and warning statuses go on to
						// the nature step.
						if (status.getSeverity() == IStatus.ERROR && ! status.isOK()) { 
							ErrorDialog.openError(null, TapestryMessages.getString("MinimalTapestrySupportCreationWizard.dialog.library.error.title"), TapestryMessages.getString("MinimalTapestrySupportCreationWizard.dialog.library.error.message"), status);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							return;
						}
					}
	
					status = installer.addTapestryNature(new SubProgressMonitor(monitor, 10));
					if (status.getSeverity() == IStatus.ERROR && ! status.isOK()) { 
						ErrorDialog.openError(null, TapestryMessages.getString("MinimalTapestrySupportCreationWizard.dialog.nature.error.title"), TapestryMessages.getString("MinimalTapestrySupportCreationWizard.dialog.nature.error.message"), status);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return;
					}
					monitor.done();
				}
			};
			
			// The operation runs in the UI thread (fork false), and the user cannot cancel it
			// (cancelable false).
			getContainer().run(false, false, op);
			
		} catch(InvocationTargetException e) {
		    TapestryPlugin.log(e);
		} catch(InterruptedException e) {
		}
		
		return true;
	}

	/**
	 * Overridden because the superclass version asks its own private main page, which this
	 * subclass never creates, so finishing is always enabled here.
	 */
	public boolean canFinish() {
	    return true;
	}
}
