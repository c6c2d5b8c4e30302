/*
 * Shows and saves per-project settings for an EAR project in three groups: how dependent Java
 * projects are deployed, which libraries go into the deployment, and whether application.xml is
 * generated or kept custom. createContents builds the widgets and fills them at once from project
 * resource properties, falling back to the plugin preference store where a property is absent.
 * performOk writes the selections back through J2EEProjectUtil.setResourceProperty. A null
 * property value means "use the workspace default", so checking a default box stores null rather
 * than a value. The customApplicationXml field keeps the state read at load time, so performOk can
 * ask before switching a custom descriptor back to a generated one.
 */
package com.privavik.eclipse.j2eedt.ui.dialog;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * EAR project properties page.
 * 
 */
public class EARProjectPropertiesPage extends PropertyPage implements
		IWorkbenchPreferencePage {

	// java project deploy policy
	private Button defaultDependentButton;

	/**
	 * Radio whose selection stores "true" for the dependent-projects key; it only counts when the
	 * default checkbox is unchecked.
	 */
	private Button jarDependentButton;

	/**
	 * Radio whose selection stores "false" for the dependent-projects key.
	 */
	private Button ignoreDependentButton;

	// deployment library management
	private Button defaultLibsButton;

	/**
	 * Checkbox whose state is saved as "true" or "false" only when defaultLibsButton is unchecked.
	 */
	private Button exportedJarsButton;

	private Button exportedUserLibsButton;

	// DD management policy
	private Button autoAppXmlButton;

	private Button customAppXmlButton;

	/**
	 * State of application.xml handling as loaded by loadAppXml; radio clicks do not change it, so
	 * performOk compares the new choice against it.
	 */
	private boolean customApplicationXml;

	public EARProjectPropertiesPage() {
		super();
		// Hides the Restore Defaults and Apply buttons, so settings are written only when
		// performOk runs.
		noDefaultAndApplyButton();
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// java project deploy policy
		if (defaultDependentButton.getSelection()) {
			// Stores null, which loadDependentProjects reads back as "use the workspace default".
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, null);
		} else if (jarDependentButton.getSelection()) {
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, "true");
		} else if (ignoreDependentButton.getSelection()) {
			// If the default box is unchecked and neither radio is selected, no branch runs and
			// the stored property is left unchanged.
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, "false");
		}

		// deployment library management
		if (defaultLibsButton.getSelection()) {
			// All three keys are set to null together, so loadDeployLibs sees no override and
			// takes both checkbox states from the preference store.
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY, null);
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_EAR_EXPORTED_JARS_KEY, null);
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_EAR_EXPORTED_USER_LIBS_KEY, null);
		} else {
			// Any non-null value here marks an override; loadDeployLibs only checks for presence,
			// so "false" unchecks the default box on the next load.
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY,
					"false");
			// store the selection of check boxes
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_EAR_EXPORTED_JARS_KEY, String
							.valueOf(exportedJarsButton.getSelection()));
			J2EEProjectUtil.setResourceProperty(getProject(),
					EARProject.PROJECT_DEPLOY_EAR_EXPORTED_USER_LIBS_KEY,
					String.valueOf(exportedUserLibsButton.getSelection()));
		}
		
		// DD management policy
		boolean useCustomAppXml = customAppXmlButton.getSelection();
		// Written before the question dialog so that a "no" answer can simply overwrite it back to
		// "true".
		J2EEProjectUtil.setResourceProperty(getProject(),
				EARProject.PROJECT_CUSTOM_APPLICATION_XML_KEY, String
						.valueOf(useCustomAppXml));
		// Only the custom-to-generated change prompts. For example, loaded true and auto now
		// selected gives useCustomAppXml false, so the question opens; generated-to-custom or no
		// change just keeps the stored flag.
		if (customApplicationXml && !useCustomAppXml) {
			if (MessageDialog
					.openQuestion(
							Util.getActiveShell(),
							Messages.EARProjectPropertiesPage_dialog_appxml_overwrite_title,
							Messages.EARProjectPropertiesPage_dialog_appxml_overwrite_message)) {
				// On "yes" the flag stays "false" and the deployment descriptor is regenerated.
				getEARProject().regenerateDeploymentDescriptor();
			} else {
				// On "no" the custom flag is restored, so the existing application.xml is kept.
				J2EEProjectUtil.setResourceProperty(getProject(),
						EARProject.PROJECT_CUSTOM_APPLICATION_XML_KEY, "true");
			}
		}
		
		// Always returns true, so the dialog closes even when the user declined regeneration.
		return true;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// Single-column container with zero horizontal margin, so each group fills the page width.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);

		// java project deployment policy
		Group group = new Group(composite, SWT.NONE);
		group
				.setText(Messages.EARProjectPropertiesPage_grouptext_javaproject_deploy_policy);
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 1;
		group.setLayout(layout1);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.EARProjectPropertiesPage_label_javaproject_handled);
		label.setLayoutData(new GridData());

		defaultDependentButton = new Button(group, SWT.CHECK);
		defaultDependentButton
				.setText(Messages.EARProjectPropertiesPage_button_javaproject_default);
		defaultDependentButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				updateDependentButtons();
			}
		});
		jarDependentButton = new Button(group, SWT.RADIO);
		jarDependentButton
				.setText(Messages.EARProjectPropertiesPage_button_jar_javaproject);
		ignoreDependentButton = new Button(group, SWT.RADIO);
		ignoreDependentButton
				.setText(Messages.EARProjectPropertiesPage_button_ignore_javaproject);
		// Selections are loaded before updateDependentButtons runs, so the radios' enabled state
		// matches the loaded default checkbox.
		loadDependentProjects();
		updateDependentButtons();

		// deployment library management
		Group group2 = new Group(composite, SWT.NONE);
		group2
				.setText(Messages.EARProjectPropertiesPage_grouptext_libdeploy_policies);
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalSpan = 3;
		group2.setLayoutData(gdata);

		GridLayout glayout3 = new GridLayout();
		glayout3.numColumns = 1;
		group2.setLayout(glayout3);

		Label label2 = new Label(group2, SWT.NONE);
		label2.setText(Messages.EARProjectPropertiesPage_label_eardeploy);
		label2.setLayoutData(new GridData());

		defaultLibsButton = new Button(group2, SWT.CHECK);
		defaultLibsButton
				.setText(Messages.EARProjectPropertiesPage_button_deploylibs_default);
		defaultLibsButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				updateLibsButtons();
			}
		});

		exportedJarsButton = new Button(group2, SWT.CHECK);
		exportedJarsButton
				.setText(Messages.EARProjectPropertiesPage_button_jars_javaproject);
		exportedUserLibsButton = new Button(group2, SWT.CHECK);
		exportedUserLibsButton
				.setText(Messages.EARProjectPropertiesPage_button_userlibs_javaproject);

		// loadDeployLibs sets the enabled state of both checkboxes itself, so updateLibsButtons is
		// not called here.
		loadDeployLibs();
		
		// DD management
		Group group3 = new Group(composite, SWT.NONE);
		group3
				.setText(Messages.EARProjectPropertiesPage_grouptext_dd_policy);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		group3.setLayout(layout2);
		group3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		autoAppXmlButton = new Button(group3, SWT.RADIO);
		autoAppXmlButton
				.setText(Messages.EARProjectPropertiesPage_button_auto_appxml);
		customAppXmlButton = new Button(group3, SWT.RADIO);
		customAppXmlButton
				.setText(Messages.EARProjectPropertiesPage_button_custom_appxml);
		
		// Also captures customApplicationXml, which performOk relies on.
		loadAppXml();

		// description
		CLabel infoImage = new CLabel(composite, SWT.NONE);
		infoImage.setText(Messages.EARProjectPropertiesPage_label_notice);

		// Read-only, wrapping, scrollable text that takes the remaining space (FILL_BOTH) for the
		// explanatory notice.
		Text detail = new Text(composite, SWT.MULTI | SWT.READ_ONLY
				| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		detail.setLayoutData(new GridData(GridData.FILL_BOTH));
		detail.setText(Messages.EARProjectPropertiesPage_text_notice);

		return composite;
	}

	/**
	 * Updates deploy behavior button states
	 * 
	 */
	private void updateDependentButtons() {
		boolean defaultChecked = defaultDependentButton.getSelection();
		// The default checkbox stays enabled so the user can always switch back to the workspace
		// default.
		defaultDependentButton.setEnabled(true);
		// While the default is checked, the radios stay disabled but still show the default
		// policy.
		jarDependentButton.setEnabled(!defaultChecked);
		ignoreDependentButton.setEnabled(!defaultChecked);
	}

	/**
	 * Loads application deployment behaviors handled for dependent projects
	 * 
	 */
	private void loadDependentProjects() {
		String value = J2EEProjectUtil.getResourceProperty(getProject(),
				EARProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY);
		// A missing property means the project has no override of its own.
		boolean defaultSelected = value == null;
		defaultDependentButton.setSelection(defaultSelected);
		if (defaultSelected) {
			// IPreferenceStore.getString returns an empty string for an unset key; that matches
			// neither "true" nor "false", so both radios would be left unselected.
			String defaultPolicy = J2EECore.getDefault().getPreferenceStore()
					.getString(
							"j2ee.deployment.ear.jar_dependent_projects");
			jarDependentButton.setSelection("true".equals(defaultPolicy));
			ignoreDependentButton.setSelection("false".equals(defaultPolicy));
		} else {
			jarDependentButton.setSelection("true".equals(value));
			ignoreDependentButton.setSelection("false".equals(value));
		}
	}

	/**
	 * Updates the states of deployment library behaviors
	 * 
	 */
	private void updateLibsButtons() {
		// Only enabled state is toggled, not selection, so checkbox values survive toggling the
		// default on and off; performOk ignores them while the default is checked.
		boolean defaultChecked = defaultLibsButton.getSelection();
		exportedJarsButton.setEnabled(!defaultChecked);
		exportedUserLibsButton.setEnabled(!defaultChecked);
	}

	/**
	 * Loads deployment library settings
	 * 
	 */
	private void loadDeployLibs() {
		final IPreferenceStore store = J2EECore.getDefault()
				.getPreferenceStore();

		// Only the presence of the property matters here, not its value.
		boolean defaultSelected = J2EEProjectUtil.getResourceProperty(
				getProject(),
				EARProject.PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY) == null;
		String exportedJars = J2EEProjectUtil.getResourceProperty(getProject(),
				EARProject.PROJECT_DEPLOY_EAR_EXPORTED_JARS_KEY);
		String exportedUserLibs = J2EEProjectUtil.getResourceProperty(getProject(),
				EARProject.PROJECT_DEPLOY_EAR_EXPORTED_USER_LIBS_KEY);

		defaultLibsButton.setSelection(defaultSelected);

		// A stored value wins over the store default; Boolean.valueOf is true only for "true"
		// ignoring case, so for example "yes" gives false.
		exportedJarsButton.setSelection(exportedJars != null ? Boolean.valueOf(exportedJars)
				.booleanValue() : store
				.getBoolean(EARProject.DEPLOY_EAR_EXPORTED_JARS_KEY));
		exportedJarsButton.setEnabled(!defaultSelected);

		exportedUserLibsButton.setSelection(exportedUserLibs != null ? Boolean.valueOf(
				exportedUserLibs).booleanValue() : store
				.getBoolean(EARProject.DEPLOY_EAR_EXPORTED_USER_LIBS_KEY));
		exportedUserLibsButton.setEnabled(!defaultSelected);
	}

	/**
	 * Load application.xml handling behavior.
	 * 
	 */
	private void loadAppXml() {
		// Reads the flag through J2EEProjectUtil.isCustomApplicationXML on the EAR project, not
		// through the raw property.
		customApplicationXml = J2EEProjectUtil.isCustomApplicationXML(getEARProject());
		autoAppXmlButton.setSelection(!customApplicationXml);
		customAppXmlButton.setSelection(customApplicationXml);
	}
	
	/**
	 * The page element is adapted to an IProject; every property read and write on this page
	 * targets that project.
	 */
	protected IProject getProject() {
		return getElement().getAdapter(IProject.class);
	}

	/**
	 * Returns EAR Project handle.
	 */
	protected EARProject getEARProject() {
		// The cast throws ClassCastException if the project registered under this name is not an
		// EARProject (104's IEARProject is the newer model, which the old EARProject does not implement).
		return (EARProject) J2EECore.getDefault().getJ2EEProject(
				getProject().getName());
	}
	
}
