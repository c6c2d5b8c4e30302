/*
 * Wizard that adds either one error page or a session factory details page, depending on the
 * workspace. The error pages appear when no Java project or no Hibernate project is found. On
 * finish, the details page creates the session factory and the project's settings are committed.
 * After performFinish, the created file is revealed and opened in its default editor.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Wizard for generating a Hibernate session factory
 */
public class NewHibernateSessionFactoryWizard extends NewHibernateWizard
		implements IPageChangedListener {

	/**
	 * Set in addPages; true when the wizard has a project or the workspace has any Java project.
	 */
	private boolean javaProjectAvail;
	private NewHibernateSupportDetailsWizardPage _detailsPage; // page for basic session factory parameters

	/**
	 * Constructor for the session factory wizard
	 */
	public NewHibernateSessionFactoryWizard() {
		super();
		setDefaultPageImageDescriptor(HibernateCore.getDefault()
				.getImageDescriptor("enable_wizard_image")); //$NON-NLS-1$
		// Dialog settings are kept in the JDT UI plugin's store.
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(
				Messages.
				  NewHibernateSessionFactoryWizard_dialog_title_define_sf_properties);
	}

	public void addPages() {
		super.addPages();

		javaProjectAvail = getHibernateProject().hasProject()
				|| JavaMetaUtils.hasJavaProjects();

		if (!javaProjectAvail) {
			// show error page saying that there must be a Java project in the
			// workspace
			addPage(new MessageWizardPage(
					Messages.
					  NewHibernateSessionFactoryWizard_dialog_title_hibernate_wizard_error,
					new StatusInfo(
							StatusInfo.ERROR,
							Messages.
							  NewHibernateSessionFactoryWizard_dialog_error_message_no_java_projects),
					Messages.
					  NewHibernateSessionFactoryWizard_dialog_error_message_no_java_projects_in_workspace));
		} else if (getFirstHibernateProject() == null) {
			// show error page saying that there are no Hibernate projects in
			// the workspace
			addPage(new MessageWizardPage(
					Messages.
					  NewHibernateSessionFactoryWizard_dialog_title_hibernate_wizard_error,
					new StatusInfo(
							StatusInfo.ERROR,
							Messages.
							  NewHibernateSessionFactoryWizard_dialog_error_message_no_hibernate_projects),
					Messages.
					  NewHibernateSessionFactoryWizard_dialog_error_message_no_hibernate_projects_in_workspace));
		} else {
			// Reached only when some Java project exists; the first one in the workspace becomes
			// the Hibernate project's project.
			if (!getHibernateProject().hasProject())
				getHibernateProject().setProject(
						JavaMetaUtils.getJavaProjects()[0].getProject());

			// add pages for configuration of session factory
			_detailsPage = new NewHibernateSupportDetailsWizardPage(
					getHibernateProject(), true);
			addPage(_detailsPage);
		}
	}

	/**
	 * Returns the wizard's own project when it has one. Otherwise returns the Hibernate project of
	 * the first Java project that has one, or null.
	 */
	private HibernateProject getFirstHibernateProject() {
		if (hibernateProject.hasProject())
			return hibernateProject;

		IJavaProject[] jProjects = Util.getJavaProjects();
		for (int i = 0; i < jProjects.length; i++)
			if (HibernateCore.getHibernateProject(jProjects[i]) != null)
				return HibernateCore.getHibernateProject(jProjects[i]);
		return null;
	}

	public void createPageControls(Composite pageContainer) {
		// The listener is registered before super creates the page controls.
		getWizardDialog().addPageChangedListener(this);
		super.createPageControls(pageContainer);
	}

	public void finishPage(IProgressMonitor monitor) {
		// _detailsPage is set only when no error page was added. The session factory is created
		// before the settings are committed.
		_detailsPage.createSessionFactory(monitor);
		HibernateProject project = _detailsPage.getHibernateProject();
		project.enableLoadPolicy();
		project.commitChanges();
	}

	public boolean performFinish() {
		boolean result = super.performFinish();
		// The editor opens whatever the result of the finish.
		openEditor();
		return result;
	}

	public void pageChanged(PageChangedEvent event) {
	}

	/**
	 * Opens appropriate editor
	 */
	private void openEditor() {
		// Selects and reveals the file in the active window before opening it.
		IFile sfFile = _detailsPage.getSessionFactoryFile();
		BasicNewResourceWizard.selectAndReveal(sfFile, PlatformUI
				.getWorkbench().getActiveWorkbenchWindow());
		
		// open the editor
		EditorUtil.openDefaultEditor(sfFile);
	}
}
