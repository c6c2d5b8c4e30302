package com.privavik.eclipse.j2eedt.ui.wizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.j2eedt.core.Messages;
import com.privavik.eclipse.j2eedt.core.builder.WebProjectModel;

/**
 * The main page of the new web project wizard: project name, context root, the J2EE specification
 * level (Java EE 6, Java EE 5, J2EE 1.4, J2EE 1.3) and, where the wizard offers it, JSTL support.
 */
public class NewWebProjectWizardPage extends WizardPage {

	static final String PLUGIN_ID = "com.privavik.eclipse.j2eedt.ui"; //$NON-NLS-1$
	/** The Servlet (web facet) version of each specification level, in the order of the buttons. */
	public static final String[] WEB_VERSIONS = { "3.0", "2.5", "2.4", "2.3" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	protected final StringDialogField projectNameDF = new StringDialogField();
	protected final StringDialogField contextRootDF = new StringDialogField();
	protected final MESelectionButtonDialogFieldGroup j2eeSpecDF = new MESelectionButtonDialogFieldGroup(SWT.RADIO,
			new String[] { "Java EE 6.0", "Java EE 5.0", "J2EE 1.4", "J2EE 1.3" }, 4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	protected final SelectionButtonDialogField jstlDF = new SelectionButtonDialogField(SWT.CHECK);
	private final boolean includeJSTL;
	private boolean showSpecDetails = true;
	private boolean contextRootEdited;
	private boolean created;

	public NewWebProjectWizardPage(String pageName, boolean includeJSTL) {
		super(pageName);
		this.includeJSTL = includeJSTL;
		setTitle(Messages.NewWebProjectWizardPage_default_title);
		setDescription(Messages.NewWebProjectWizardPage_default_description);
		projectNameDF.setLabelText("Project Name:"); //$NON-NLS-1$
		contextRootDF.setLabelText("Context root URL:"); //$NON-NLS-1$
		jstlDF.setLabelText(Messages.NewWebProjectWizardPage_label_add_jstl);
		j2eeSpecDF.setSelection(0, false); // a radio group starts with its first button selected
		j2eeSpecDF.setSelection(1, true);
		projectNameDF.setDialogFieldListener(field -> {
			if (!contextRootEdited) {
				contextRootDF.setTextWithoutUpdate("/" + projectNameDF.getText().trim()); //$NON-NLS-1$
			}
			updateNextPageStatus();
		});
		contextRootDF.setDialogFieldListener(field -> {
			contextRootEdited = true;
			updateNextPageStatus();
		});
		j2eeSpecDF.setDialogFieldListener(this::j2eeSpecChanged);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		createLocalControl(composite);
		setControl(composite);
		created = true;
		updateNextPageStatus();
	}

	/** The page's fields; subclasses add theirs after these. */
	public void createLocalControl(Composite parent) {
		Group project = new Group(parent, SWT.NONE);
		project.setText("Web Project Details"); //$NON-NLS-1$
		project.setLayout(new GridLayout(3, false));
		project.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectNameDF.doFillIntoGrid(project, 3);
		contextRootDF.doFillIntoGrid(project, 3);
		if (showSpecDetails) {
			createJ2EEProjectTypeControl(project);
		}
		if (includeJSTL) {
			Group jstl = new Group(parent, SWT.NONE);
			jstl.setText(Messages.NewWebProjectWizardPage_grouptext_jstl_support);
			jstl.setLayout(new GridLayout(1, false));
			jstl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			jstlDF.doFillIntoGrid(jstl, 1);
		}
	}

	protected void createJ2EEProjectTypeControl(Composite parent) {
		j2eeSpecDF.setLabelText("J2EE Specification Level:"); //$NON-NLS-1$
		j2eeSpecDF.doFillIntoGrid(parent, 3);
	}

	/** Whether createLocalControl shows the specification level; a subclass that places it itself turns it off. */
	public void setShouldShowSpecDetails(boolean show) {
		this.showSpecDetails = show;
	}

	public void j2eeSpecChanged(DialogField field) {
		updateNextPageStatus();
	}

	/** The page's state: an error blocks the wizard's next page and Finish. */
	protected IStatus validatePage() {
		String name = getProjectName();
		if (name.isEmpty()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Enter a project name."); //$NON-NLS-1$
		}
		IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			return nameStatus;
		}
		if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "A project with this name already exists."); //$NON-NLS-1$
		}
		if (getContextRoot().replace("/", "").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
			return new Status(IStatus.ERROR, PLUGIN_ID, "Enter a context root URL."); //$NON-NLS-1$
		}
		if (j2eeSpecDF.getSelectedIndex() < 0) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Select a J2EE specification level."); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	public void updateNextPageStatus() {
		if (!created) {
			return;
		}
		IStatus status = validatePage();
		setPageComplete(status.getSeverity() != IStatus.ERROR);
		setErrorMessage(status.getSeverity() == IStatus.ERROR ? status.getMessage() : null);
		int type = status.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING
				: status.getSeverity() == IStatus.INFO ? IMessageProvider.INFORMATION : IMessageProvider.NONE;
		setMessage(type == IMessageProvider.NONE ? null : status.getMessage(), type);
	}

	public String getProjectName() {
		return projectNameDF.getText().trim();
	}

	public String getContextRoot() {
		return contextRootDF.getText().trim();
	}

	/** The workspace handle of the project to create. */
	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	/** The web root folder, relative to the project, that the wizard creates. */
	public String getWebRoot() {
		return NewWebProjectWizard.WEB_ROOT;
	}

	/** The project that Finish creates. */
	public WebProjectModel getModel() {
		return new WebProjectModel(getProjectHandle(), getWebRoot());
	}

	/** The web (Servlet) version of the chosen specification level. */
	public String getWebVersion() {
		return WEB_VERSIONS[Math.max(0, j2eeSpecDF.getSelectedIndex())];
	}

	public boolean isJSTLSelected() {
		return includeJSTL && jstlDF.isSelected();
	}

	/** This page offers no Maven project layout. */
	public boolean isMavenProject() {
		return false;
	}
}
