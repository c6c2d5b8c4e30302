/*
 * Collects the details for generating a Hibernate session factory class: its source folder,
 * package and class name, a Java compliance level and, when standalone, the target project and
 * annotation support. The constructor's standalone flag picks the widgets: otherwise a checkbox
 * enables or disables the other fields, while standalone mode adds a project combo and an
 * annotation checkbox. Every field change goes through typePageDialogFieldChanged, which calls
 * validate. When validate passes its error checks, it also writes the chosen class name into the
 * HibernateProject through updateProject. createSessionFactory and getSessionFactoryFile then pass
 * the chosen source root and project to HibernateConfigurationInstaller.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewHibernateSupportDetailsWizardPage extends NewHibernateWizardPage {

	protected static String PAGE_NAME = "NEW_HIBERNATESUPPORT_DETAILS"; //$NON-NLS-1$

	/**
	 * Created only when not standalone, so it is null in standalone mode.
	 */
	private SelectionButtonDialogField createSessionFactoryDF;

	/**
	 * Null when not standalone and the project is below Java 5, which is why later code checks it
	 * before use.
	 */
	private SelectionButtonDialogFieldGroup sourceVersion;

	private boolean standalone;

	/**
	 * Created only in standalone mode, as is enableAnnotDF.
	 */
	private ComboDialogField projectDF;

	private SrcPackageDialogFieldHelper srcPackageDF;

	private StringDialogField classDF;

	private SelectionButtonDialogField enableAnnotDF;

	/**
	 * Set through setEnableAnnotations and read only in non-standalone mode by isJava2 and
	 * enableAnnotations().
	 */
	private boolean enableAnnotations;

	public NewHibernateSupportDetailsWizardPage(HibernateProject project, boolean standalone) {
		super(NewHibernateSupportDetailsWizardPage.PAGE_NAME, project);

		this.standalone = standalone;

		setTitle(Messages.NewHibernateSupportDetailsWizardPage_dialog_title_create_hibernate_sf);
		setDescription(Messages.NewHibernateSupportDetailsWizardPage_dialog_description_define_sf_properties);
		setImageDescriptor(HibernateCore.getDefault().getImageDescriptor("icons/wizban/hibernate_enable_wizban.gif")); //$NON-NLS-1$

		if (!standalone) {
			createSessionFactoryDF = new SelectionButtonDialogField(SWT.CHECK);
			createSessionFactoryDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_check_create_sf_class);
			createSessionFactoryDF.setSelection(true);
			createSessionFactoryDF.setDialogFieldListener(getAdapter());
		} else {
			projectDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
			projectDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_label_project);
			projectDF.setDialogFieldListener(getAdapter());

			enableAnnotDF = new SelectionButtonDialogField(SWT.CHECK);
			enableAnnotDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_checkbox_enable_annot_support);
		}

		srcPackageDF = new SrcPackageDialogFieldHelper(getAdapter());

		classDF = new StringDialogField();
		classDF.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_label_class_name);
		classDF.setText("HibernateSessionFactory"); //$NON-NLS-1$
		classDF.setDialogFieldListener(getAdapter());

		// do not display source version for java 1.4 projects
		if (standalone || JavaMetaUtils.isJava5OrHigher(project.getProject())) {
			String[] sourceVersions = new String[] {
					Messages.NewHibernateSupportDetailsWizardPage_radio_java_1_4,
					Messages.NewHibernateSupportDetailsWizardPage_label_java_5 };
			sourceVersion = new SelectionButtonDialogFieldGroup(SWT.RADIO,
					sourceVersions, 2);
			sourceVersion
					.setLabelText(Messages.NewHibernateSupportDetailsWizardPage_label_java_compliance_level);
			sourceVersion.setDialogFieldListener(getAdapter());
			// Index 0 is the Java 1.4 radio and index 1 the Java 5 radio, so the default is Java
			// 5.
			sourceVersion.setSelection(0, false);
			sourceVersion.setSelection(1, true);
		}
	}

	/**
	 * Joins package and class with a dot, so package "com.acme" and class
	 * "HibernateSessionFactory" give "com.acme.HibernateSessionFactory". In non-standalone mode
	 * the name is stored only while the checkbox is selected.
	 */
	protected void updateProject() {
		String sessionFactoryName = srcPackageDF.getPackage() + "." //$NON-NLS-1$
				+ classDF.getText();

		if (!standalone) {
			getHibernateProject().setCreateSessionFactory(createSessionFactoryDF.isSelected());
			if (getHibernateProject().isCreateSessionFactory())
				getHibernateProject().setSessionFactoryName(
						Util.trimString(sessionFactoryName));
		} else {
			// In standalone mode there may be no project yet, for example before the combo selects
			// one.
			if (getHibernateProject() != null) {
				getHibernateProject().setCreateSessionFactory(true);
				getHibernateProject().setSessionFactoryName(
						Util.trimString(sessionFactoryName));
			}
		}
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Each row spans three columns, so narrower fields are padded with empty space to keep
		// rows aligned.
		final int nColumns = 3;
		GridLayout layout = new GridLayout(nColumns, false);
		composite.setLayout(layout);
		createNewSessionFactoryControl(composite, nColumns);
		setControl(composite);

		IStatus status = validate();
		setPageComplete(status.isOK());
	}

	protected void createNewSessionFactoryControl(Composite composite,
			final int nColumns) {
		if (!standalone)
			createSessionFactoryDF.doFillIntoGrid(composite, nColumns);
		else {
			// The combo uses two columns and the empty space fills the third.
			projectDF.doFillIntoGrid(composite, 2);
			DialogField.createEmptySpace(composite);
		}

		srcPackageDF.doFillIntoGrid(composite);
		classDF.doFillIntoGrid(composite, 2);

		// Fills the third column after the two-column class field.
		DialogField.createEmptySpace(composite);

		if (sourceVersion != null) {
			sourceVersion.doFillIntoGrid(composite, 3);
		}

		if (standalone) {
			DialogField.createEmptySpace(composite);
			enableAnnotDF.doFillIntoGrid(composite, 2);
			List hibernateProjects = new ArrayList();
			IProject selectedHibPrj = null;
			// The current project is preselected only if it is itself a Hibernate project.
			if (getHibernateProject() != null
					&& HibernateCore.isHibernateProject(getHibernateProject()
					.getProject())) {
				selectedHibPrj = getHibernateProject().getProject();
			}

			IJavaProject[] jProjects = Util.getJavaProjects();
			for (int i = 0; i < jProjects.length; i++) {
				IProject cProject = jProjects[i].getProject();
				if (HibernateCore.isHibernateProject(cProject))
					hibernateProjects.add(cProject.getName());
			}

			// With no Hibernate project in the workspace, every input is disabled and an error
			// shown. sourceVersion is non-null here because standalone mode always creates it.
			if (hibernateProjects.size() > 0) {
				projectDF.setItems((String[]) hibernateProjects
						.toArray(new String[hibernateProjects.size()]));

				// Selects the entry by its name; otherwise the first Hibernate project found is
				// used.
				if (selectedHibPrj != null)
					projectDF.setText(selectedHibPrj.getName());
				else
					projectDF.selectItem(0);
			} else {
				projectDF.setEnabled(false);
				srcPackageDF.getNewSrcFolderDF().setEnabled(false);
				srcPackageDF.getNewPackageDF().setEnabled(false);
				srcPackageDF.getSrcFolderDF().setEnabled(false);
				srcPackageDF.getPackageDF().setEnabled(false);
				srcPackageDF.enableLabel(false);
				enableAnnotDF.setEnabled(false);
				classDF.setEnabled(false);
				sourceVersion.setEnabled(false);
				setErrorMessage(Messages.NewHibernateSupportDetailsWizardPage_error_message_no_open_hibernate_proj);
			}
		} else
			initializeSrcFolders();

		if (!standalone) {
			// Attaching these fields ties their enabled state to the create-session-factory
			// checkbox.
			List dfs = srcPackageDF.getAllDialogFields();
			dfs.add(classDF);
			if (sourceVersion != null)
				dfs.add(sourceVersion);
			createSessionFactoryDF.attachDialogFields((DialogField[]) dfs
					.toArray(new DialogField[dfs.size()]));
		}
	}

	/**
	 * Points the package helper at the current Java project, then hides the compliance radios and
	 * annotation checkbox when the project is below Java 5.
	 */
	public void initializeSrcFolders() {
		if (getHibernateProject() == null)
			return;

		IProject project = getProject();
		IJavaProject jprj = Util.getJavaProject(project);
		srcPackageDF.setJavaProject(jprj);

		if (sourceVersion != null) {
			boolean enable = JavaMetaUtils.isJava5OrHigher(project);
			makeSourceVersionVisible(enable);
			if (enableAnnotDF != null)
				enableAnnotDF.getSelectionButton(null).setVisible(enable);
		}
	}

	/**
	 * A project change looks up the Hibernate project by the combo's name and reloads the source
	 * folders. In standalone mode, annotations can be enabled only while the Java 5 radio is
	 * selected, and choosing Java 1.4 also clears the checkbox.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		if (field == projectDF) {
			HibernateProject hibernateProject = HibernateCore
					.getHibernateProject(projectDF.getText());
			setHibernateProject(hibernateProject);
			initializeSrcFolders();
		} else if (field == createSessionFactoryDF) {
			srcPackageDF.enableLabel(createSessionFactoryDF.isSelected());
		} else if (field == sourceVersion) {
			if (standalone) {
				boolean enable = sourceVersion.isSelected(1);
				enableAnnotDF.setEnabled(enable);
				if (!enable)
					enableAnnotDF.setSelection(false);
			}
		}

		updateStatus(validate());
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}

	public void typePageChangeControlPressed(DialogField field) {
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	/**
	 * Checks run in order and the first error returns at once: project name, non-default package,
	 * the helper's folder and package check, class name, then whether the class exists. A warning
	 * from the helper is kept as the result while checking continues, and updateProject runs only
	 * when no error was returned.
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;

		if (standalone) {
			// validate project name
			String projectName = Util.trimString(projectDF.getText());
			if (projectName == null || projectName.length() <= 0) {
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_invalid_project_name);
				return status;
			}
		}

		if (standalone || createSessionFactoryDF.isSelected()) {
			if (Util.isNullOrEmpty(srcPackageDF.getPackage())) {
				return new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_sf_in_default_package);
			}

			// validate source folder, package and new class name
			IStatus temp = srcPackageDF.validate(false);
			// Only errors stop validation; a warning from the helper becomes the returned status.
			if (!temp.isOK()) {
				status = temp;
				if (status.getSeverity() == IStatus.ERROR)
					return status;
			}

			String className = classDF.getText();
			if (Util.isNullOrEmpty(className)) {
				return new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_please_enter_sf_name);
			}

			if (srcPackageDF.classExists(className))
				return new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportDetailsWizardPage_dialog_error_class_exists);
		}

		updateProject();
		return status;
	}

	protected void projectChanged() {
		this.initializeSrcFolders();
	}

	/**
	 * The compliance choice from isJava2 decides what kind of session factory the installer
	 * creates.
	 */
	public IStatus createSessionFactory(IProgressMonitor monitor) {
		return HibernateConfigurationInstaller.createSessionFactory(monitor,
				getPackageFragmentRoot(), getHibernateProject(), isJava2());
	}

	public IPackageFragmentRoot getPackageFragmentRoot() {
		return srcPackageDF.getPackageFragmentRoot();
	}

	/**
	 * Turning annotations on forces the Java 5 choice and hides the radios; turning them off shows
	 * the radios again.
	 */
	public void setEnableAnnotations(boolean enable) {
		enableAnnotations = enable;
		if (sourceVersion != null) {
			if (enable) {
				sourceVersion.setSelection(0, false);
				sourceVersion.setSelection(1, true);
				makeSourceVersionVisible(false);
			} else {
				makeSourceVersionVisible(true);
			}
		}
	}

	/**
	 * Before createControl the widgets do not exist, so calls made earlier have no visible effect.
	 */
	private void makeSourceVersionVisible(boolean visible) {
		if (isControlCreated()) {
			sourceVersion.getLabelControl(null).setVisible(visible);
			sourceVersion.getSelectionButtonsGroup(null).setVisible(visible);
		}
	}

	/**
	 * Returns false when annotations are enabled in non-standalone mode, or when the radios are
	 * visible and Java 1.4 is not selected. Otherwise it returns true, including when
	 * sourceVersion is null, as for a Java 1.4 project in non-standalone mode.
	 */
	public boolean isJava2() {
		if (!standalone && enableAnnotations)
			return false;

		if (sourceVersion != null
				&& sourceVersion.getLabelControl(null).isVisible()
				&& !sourceVersion.isSelected(0))
			return false;
		return true;
	}

	/**
	 * In standalone mode annotations count only when the checkbox is both visible and selected; it
	 * is hidden for projects below Java 5.
	 */
	public boolean enableAnnotations() {
		if (!standalone)
			return enableAnnotations;
		if (enableAnnotDF != null
				&& enableAnnotDF.getSelectionButton(null).isVisible()
				&& enableAnnotDF.isSelected())
			return true;
		return false;
	}

	/**
	 * Finds the generated file from the same project and source root that createSessionFactory
	 * uses.
	 */
	public IFile getSessionFactoryFile() {
		return HibernateConfigurationInstaller.getSessionFactoryFile(
				getHibernateProject(), getPackageFragmentRoot());
	}

}
