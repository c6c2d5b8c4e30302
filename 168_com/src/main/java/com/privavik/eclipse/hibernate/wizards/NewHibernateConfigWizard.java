/*
 * Creates a new Hibernate configuration file for a Java project, collects its connection details
 * and can make it the project's active configuration. addPages adds a single error page when no
 * Java project is available. Otherwise it adds a configuration page followed by a datasource page,
 * picking the workspace's first Java project when none was given. The wizard registers itself as
 * page-changed listener in createPageControls and pushes the configuration page's Hibernate
 * version and Java project into the datasource page whenever that page is shown. performFinish
 * runs file creation, optional activation, opening the editor and copying drivers inside one
 * workspace operation.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Wizard for creating a new Hibernate configuration file.
 *  
 */
public class NewHibernateConfigWizard extends NewHibernateWizard implements IPageChangedListener {
    /**
     * Both page fields are set only on the branch that adds the real pages; they stay null on the
     * error-page path.
     */
    private NewHibernateSupportNewConfigWizardPage configPage;
    private NewSpringDatasourceWizardPage connectionDetailsPage;
    private boolean javaProjectAvail;
    
	/**
	 * Creates a new wizard instance.
	 */
	public NewHibernateConfigWizard() {
		setDefaultPageImageDescriptor(HibernateCore.getDefault().getImageDescriptor("icons/wizban/hibernate_enable_wizban.gif")); //$NON-NLS-1$
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.NewHibernateConfigWizard_dialog_title_new_hibernate_configuration_file);
	}

	public void addPages() {
		super.addPages();
        // True when the Hibernate project already has a project or the workspace contains any Java
        // project.
        javaProjectAvail = getHibernateProject().hasProject() || JavaMetaUtils.hasJavaProjects();
        
        // make sure we run the wizard only if there is a Java project
        if (!javaProjectAvail) {
            addPage(new MessageWizardPage(
            		Messages.NewHibernateConfigWizard_dialog_error_message_hibernate_wizard_error, 
            		new StatusInfo(IStatus.ERROR, Messages.NewHibernateConfigWizard_dialog_error_message_no_java_projects), 
            		Messages.NewHibernateConfigWizard_dialog_error_message_no_java_projects_found_in_workspace));
        } 
        else if (!getHibernateProject().hasProject() || JavaMetaUtils.isJavaIProject(getHibernateProject().getProject())) {
        	// if we were not passed a project (and there are java projects available) than just pick the first one
        	if (!getHibernateProject().hasProject()) {
        		// Index 0 exists here: with no project given, javaProjectAvail came from
        		// hasJavaProjects returning true.
        		getHibernateProject().setProject(JavaMetaUtils.getJavaProjects()[0].getProject());
        	}
            configPage = new NewHibernateSupportNewConfigWizardPage(getHibernateProject(), true);
        	addPage(configPage);
            connectionDetailsPage = new NewSpringDatasourceWizardPage(JavaCore.create(getHibernateProject().getProject()), SWT.NONE);
            addPage(connectionDetailsPage);        	
        }
	}
	
	public void createPageControls(Composite pageContainer) {
		// Registering on the dialog makes pageChanged fire on every page switch, including the
		// first display of the datasource page.
		getWizardDialog().addPageChangedListener(this);
		super.createPageControls(pageContainer);
	}
	
	public boolean performFinish() {
		try {
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
					// The lookup may yield null; load policy and activation are skipped then,
					// while creation and driver copying still receive the null value.
					HibernateProject hibernateProject = HibernateCore.getHibernateProject(configPage.getProject());

					// enable the load policy if needed
					if (hibernateProject != null) {
						hibernateProject.enableLoadPolicy();
					}

					// An error status shows a dialog and returns from execute, which skips
					// activation, the editor and driver copying.
					IStatus status = NewHibernateSupportCreationWizard.createConfiguration(monitor, configPage.getFullConfigFile(), 
							connectionDetailsPage, hibernateProject);
					
					if (status.getSeverity() == IStatus.ERROR) {
						if (!status.isOK()) {
							ErrorDialog.openError(null, 
									Messages.NewHibernateConfigWizard_dialog_error_title_hibernate_install_problems, 
									Messages.NewHibernateConfigWizard_dialog_error_message_unable_install_configuration_file, 
									status);
							return;
						}
					}
					else {				
						// see whether they wanted to make this the default config file
						IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
						boolean setActive = configPage.getSetActive();
						// The checkbox choice is stored as a preference even when activation below
						// does not happen, so it is remembered for the next run.
						store.setValue("setactiveconfigoncreate", setActive); //$NON-NLS-1$

						// only if we have a hibernate project set it as active
						if (setActive && hibernateProject != null) {
							// The order is set the file, then load properties, then commit, so the
							// committed state includes the loaded properties.
							hibernateProject.setConfigFile(configPage.getFullConfigFile());
							hibernateProject.loadPropertiesIfNeeded();
							hibernateProject.commitChanges();
						}

						// getFullConfigFile is used as a workspace-relative path, both for
						// activation above and for the file opened here.
						final IFile configFile = HibernateCore.getWorkspace().getRoot().getFile(new Path(configPage.getFullConfigFile()));
						IWorkbenchPage page = HibernateCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
						page.openEditor(new FileEditorInput(configFile), "com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor");  //$NON-NLS-1$
					}

					// Drivers are copied only on the non-error path, and only when the datasource
					// page asks for it.
					if (connectionDetailsPage.copyJdbcDrivers()) {
						DriverDetailsPage.installJdbcDriverLibs(hibernateProject, configPage.getProject(), connectionDetailsPage.getProfile());
					}
				}
			};

			// Run without forking and without cancel, so the dialog and editor calls inside
			// execute happen on the UI thread.
			getContainer().run(false, false, op);
		}
		catch (InvocationTargetException e) {
            // A failure is printed and reported to the user, and the wizard stays open.
            e.printStackTrace();
            // The wrapped cause's text becomes the message of the reported error status.
            ErrorDialog.openError(getShell(), 
                    Messages.NewHibernateConfigWizard_dialog_error_title_hibernate_install_problems, 
                    Messages.NewHibernateConfigWizard_dialog_error_message_unable_install_configuration_file, 
                    new StatusInfo(IStatus.ERROR, String.valueOf(e.getTargetException())));
            // Returning false keeps the wizard open after a failed operation.
            return false;
		} catch (InterruptedException e) {
			// do nothing, user cancelled
		}
		// Also reached after the operation returned early having shown its own error dialog, and
		// after an interruption, so the wizard closes in those cases too.
		return true;
	}

	public void pageChanged(PageChangedEvent event) {
		Object selPage = event.getSelectedPage();
		// Only the datasource page needs refreshing; reading the config page at switch time picks
		// up edits made there since the last visit.
		if (selPage instanceof NewSpringDatasourceWizardPage) {
			((NewSpringDatasourceWizardPage)selPage).updateProjectDetails(configPage.isHibernate3Project(), configPage.getJavaProject());
		}
	}
}
