/*
 * Drives the wizard that adds Tapestry support to an existing web project. A
 * TapestrySupportCreationData object created in the constructor is shared by the main page, the
 * template page and the installer: init resets parts of it, the pages fill it in, and
 * performFinish hands it to a TapestryProjectInstaller. Finishing configures the project, installs
 * libraries according to the chosen policy, adds the Tapestry nature and then runs the template
 * page's work, all in one workspace modify operation. installSupportLibs asks the user how to
 * handle library files that already exist before copying.
 */
package com.privavik.eclipse.tapestry.capability;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.privavik.eclipse.tapestry.TapestryPlugin;
import com.iw.plugins.spindle.Images;
import com.iw.plugins.spindle.ui.wizards.NewTapestryElementWizard;
import com.iw.plugins.spindle.ui.wizards.factories.ApplicationFactory;
import com.iw.plugins.spindle.ui.wizards.factories.PageFactory;
import com.iw.plugins.spindle.ui.wizards.factories.TapestryTemplateFactory;
import com.iw.plugins.spindle.ui.wizards.project.TapestryProjectInstaller;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class NewTapestrySupportCreationWizard extends NewTapestryElementWizard {
    
    /**
     * Shared with the pages and the installer, and read directly by subclasses.
     */
    protected TapestrySupportCreationData creationData;
    
    protected IWorkbench workbench;
    
    private NewTapestrySupportMainWizardPage mainPage;
    private NewTapestrySupportTemplateWizardPage templatePage;
    /**
     * Handed unchanged to the main page when pages are added.
     */
    private Set preExistingServletNames;
    
    public NewTapestrySupportCreationWizard(WebProject wProject, Set declaredServlets) {
        creationData = new TapestrySupportCreationData(wProject);
        // This context path is provisional: initCreationData, reached from init after
        // construction, replaces it with the project's context root. The web root path must be
        // non-null here, or toString throws.
        creationData.setContextPath(wProject.getWebRootPath().toString());
        preExistingServletNames = declaredServlets;
        
        setDefaultPageImageDescriptor(Images
                .getImageDescriptor("applicationDialog.gif")); //$NON-NLS-1$

        setDialogSettings(TapestryPlugin.getDefault().getDialogSettings());
        setWindowTitle(TapestryMessages.getString("support.title"));//$NON-NLS-1$
        setNeedsProgressMonitor(true);
    }
    
    
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);
        this.workbench = workbench;
        // The license check runs with forceShow true before the creation data is initialised.
        isLicenseValid(true);
        
        initCreationData();
    }
    
    protected void initCreationData() {  
        WebProject project = creationData.getWebProject();
        creationData.setContextPath(project.getContextRoot());

        // Both the metadata and redirect-filter flags start false each time init runs; pages may
        // change them before finish.
        creationData.setWritingMetaData(false);
    
        creationData.setWriteRedirectFilter(false);
    }
    
    public void addPages() {
        
        mainPage = new NewTapestrySupportMainWizardPage(creationData, preExistingServletNames);
        addPage(mainPage);
        
        templatePage = new NewTapestrySupportTemplateWizardPage();
        addPage(templatePage);
    }
    
    protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
        
                                             
    }
	
	public boolean performFinish() { 
	    final ArrayList createdResources = new ArrayList();
		try {
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
					// Each of the up to four steps below takes a 10-tick share of this 100-tick
					// task.
					monitor.beginTask("", 100);  //$NON-NLS-1$
					
					// Factories and the template source are attached only when the operation runs,
					// just before the installer that uses them is built.
					creationData.setApplicationFactory(new ApplicationFactory());
					creationData.setPageFactory(new PageFactory());
		        	creationData.setTemplateFactory(new TapestryTemplateFactory());
		        	creationData.setTemplateSource(templatePage);
					TapestryProjectInstaller installer = new TapestryProjectInstaller(creationData, getShell());
	
					// The installer configures the project and records what it creates in
					// createdResources. An ERROR here skips every later step but returns normally
					// from execute, so performFinish still returns true.
					IStatus status = installer.configureTapestryProject(createdResources,
							new SubProgressMonitor(monitor, 10));
					if (status.getSeverity() == IStatus.ERROR && ! status.isOK()) { 
						ErrorDialog.openError(null, TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.create.error.title"), TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.create.error.message"), status);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return;
					}
					
					// Library installation is skipped whenever the framework library is already on
					// the project, whatever the policy.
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
						if (status.getSeverity() == IStatus.ERROR && ! status.isOK()) { 
							ErrorDialog.openError(null, TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.library.error.title"), TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.library.error.message"), status);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							return;
						}
					}
	
					// The nature is added only after configuration and, where needed, library
					// installation have not reported an error.
					status = installer.addTapestryNature(new SubProgressMonitor(monitor, 10));
					if (status.getSeverity() == IStatus.ERROR && ! status.isOK()) { 
						ErrorDialog.openError(null, TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.nature.error.title"), TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.nature.error.message"), status);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return;
					}
					// The template page's runnable runs last, against the configured project and
					// under a share of the same progress monitor.
					templatePage.getRunnable(creationData.getProject()).run(new SubProgressMonitor(monitor,10));
					monitor.done();
				}
			};
			
			// fork false runs the operation in the UI thread, where the dialogs opened inside
			// execute must be created; cancelable false offers no cancel button.
			getContainer().run(false, false, op);
			
		} catch(InvocationTargetException e) {
		    // Unlike a step error, an exception escaping the operation is logged, reported in a
		    // dialog, and keeps the wizard open by returning false.
		    TapestryPlugin.log(e);
		    MessageDialog.openError(getShell(), TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.create.error.title"), TapestryMessages.getString("NewTapestrySupportCreationWizard.dialog.create.error.message"));//$NON-NLS-1$ //$NON-NLS-2$
		    return false;
		} catch(InterruptedException e) {
		}
		
		return true;
	}

	public boolean canFinish() {
	    // Finish is enabled as soon as the main page is complete; the template page is not
	    // consulted.
	    return mainPage.isPageComplete();
	}

	/**
	 * Copies the Tapestry libraries into the project, asking the user how to
	 * handle libraries that already exist. Returns an OK status if the user cancels.
	 */
	protected IStatus installSupportLibs(TapestryProjectInstaller installer, IProgressMonitor monitor) {

		IStatus status = Util.getOKStatus();
		boolean overwriteExisting = false;
	
		// An empty list skips the prompt and installs with overwriteExisting false.
		List collisions = installer.findLibraryCollisions();
	
		if (!collisions.isEmpty()) {
	
			StringBuffer buf = new StringBuffer(512);
			// Each colliding entry is formatted through the message_2 pattern and appended; the
			// whole list is then inserted into the message_1 pattern.
			for (Iterator iter = collisions.iterator(); iter.hasNext();) {
				buf.append(
					Util.format(
						TapestryMessages.getString(
							"NewTapestrySupportCreationWizard.dialog.conflicting.resources.message_2"//$NON-NLS-1$
		),
						iter.next().toString()));
			}
			String msg =
				Util.format(
					TapestryMessages.getString(
						"NewTapestrySupportCreationWizard.dialog.conflicting.resources.message_1"//$NON-NLS-1$
		),
					buf.toString());
			// Three buttons with the first as default: index 0 installs with overwriteExisting
			// false, index 1 with true, and index 2 is Cancel.
			MessageDialog dialog =
				new MessageDialog(
					null,
					TapestryMessages.getString(
						"NewTapestrySupportCreationWizard.dialog.conflicting.resources.title"//$NON-NLS-1$
		),
					null,
					msg,
					MessageDialog.QUESTION,
					new String[] {
						TapestryMessages.getString(
							"NewTapestrySupportCreationWizard.dialog.conflicting.resources.button1"//$NON-NLS-1$
		),
						TapestryMessages.getString(
							"NewTapestrySupportCreationWizard.dialog.conflicting.resources.button2"//$NON-NLS-1$
		),
						IDialogConstants.CANCEL_LABEL},
					0);
	
			int result = dialog.open();
			// Button index 2 is Cancel; a negative result means the dialog was dismissed. The OK
			// status is returned, so the caller goes on to add the nature without copying libraries.
			if (result == 2 || result < 0) {
				return status;
			}
	
			overwriteExisting = result == 1;
		}
		// The collision list is passed along with the choice, so the installer gets the same
		// entries the user saw.
		status = installer.installLibraries(overwriteExisting, collisions, new SubProgressMonitor(monitor, 10));
	
		return status;
	
	}
	/**
	 * Checks for a valid license, optionally showing a dialog.
	 */
	final boolean isLicenseValid(final boolean forceShow) {
		return vU.A__111164asdfae2342fa(forceShow);
	}

}
