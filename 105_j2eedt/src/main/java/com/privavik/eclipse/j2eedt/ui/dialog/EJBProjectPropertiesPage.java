/*
 * Shows and saves one per-project setting for an EJB project: whether dependent Java projects are
 * merged into its deployment, ignored, or left to the workspace default. createContents builds a
 * default checkbox and two radios, then fills them through loadDependentProjects from the project
 * property or, when that is absent, from the plugin preference store. performOk writes null,
 * "true" or "false" back to the same property, where null means the default applies. Only
 * performOk saves changes, because the Apply and Restore Defaults buttons are hidden.
 */
package com.privavik.eclipse.j2eedt.ui.dialog;

import com.privavik.eclipse.j2eedt.core.EJBProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.Messages;

import org.eclipse.core.resources.IProject;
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
 * EJB project properties page.
 * 
 */
public class EJBProjectPropertiesPage extends PropertyPage implements
		IWorkbenchPreferencePage {

	// dependent projects merge policy
	private Button defaultDependentButton;

	/**
	 * Radio whose selection stores "true", meaning dependent projects are merged.
	 */
	private Button mergeDependentButton;

	/**
	 * Radio whose selection stores "false", meaning dependent projects are ignored.
	 */
	private Button ignoreDependentButton;

	public EJBProjectPropertiesPage() {
		super();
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
		// The checks run in order, so a checked default always wins and stores null, even if a
		// radio is also selected.
		if (defaultDependentButton.getSelection()) {
			J2EEProjectUtil
					.setResourceProperty(
							getProject(),
							EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY,
							null);
		} else if (mergeDependentButton.getSelection()) {
			J2EEProjectUtil
					.setResourceProperty(
							getProject(),
							EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY,
							"true");
		} else if (ignoreDependentButton.getSelection()) {
			// If neither radio is selected and the default is unchecked, nothing is written and
			// the old value remains.
			J2EEProjectUtil
					.setResourceProperty(
							getProject(),
							EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY,
							"false");
		}

		// Always returns true, so the dialog is allowed to close.
		return true;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);

		// java project deployment policy
		Group group = new Group(composite, SWT.NONE);
		group
				.setText(Messages.EJBProjectPropertiesPage_grouptext_javaproject_policy);
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 1;
		group.setLayout(layout1);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(group, SWT.NONE);
		label
				.setText(Messages.EJBProjectPropertiesPage_grouptext_javaproject_deploy);
		label.setLayoutData(new GridData());

		defaultDependentButton = new Button(group, SWT.CHECK);
		defaultDependentButton
				.setText(Messages.EJBProjectPropertiesPage_button_javaproject_usedefault);
		defaultDependentButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				updateDependentButtons();
			}
		});
		mergeDependentButton = new Button(group, SWT.RADIO); 
		mergeDependentButton.setText(Messages.EJBProjectPropertiesPage_button_javaproject_merge);
		ignoreDependentButton = new Button(group, SWT.RADIO);
		ignoreDependentButton.setText(Messages.EJBProjectPropertiesPage_button_javaproject_ignore);

		// Loads the selections first so that updateDependentButtons can enable or disable the
		// radios based on the loaded default state.
		loadDependentProjects();
		updateDependentButtons();

		// description
		CLabel infoImage = new CLabel(composite, SWT.NONE);
		infoImage.setText(Messages.EJBProjectPropertiesPage_label_notice);

		Text detail = new Text(composite, SWT.MULTI | SWT.READ_ONLY
				| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		detail.setLayoutData(new GridData(GridData.FILL_BOTH));
		detail.setText(Messages.EJBProjectPropertiesPage_text_notice);

		return composite;
	}

	/**
	 * Updates deploy behavior button states
	 * 
	 */
	private void updateDependentButtons() {
		boolean defaultChecked = defaultDependentButton.getSelection();
		// Kept enabled so the user can return to the workspace default at any time.
		defaultDependentButton.setEnabled(true);
		mergeDependentButton.setEnabled(!defaultChecked);
		ignoreDependentButton.setEnabled(!defaultChecked);
	}

	/**
	 * Loads application deployment behaviors handled for dependent projects
	 * 
	 */
	private void loadDependentProjects() {
		String value = J2EEProjectUtil.getResourceProperty(getProject(),
				EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY);
		// A null property means no project override; for example, a stored "false" unchecks the
		// default box and selects the ignore radio.
		boolean defaultSelected = value == null;
		defaultDependentButton.setSelection(defaultSelected);
		if (defaultSelected) {
			// Shows the workspace policy in the disabled radios; an unset key yields an empty
			// string, which leaves both radios unselected.
			String defaultPolicy = J2EECore.getDefault().getPreferenceStore()
					.getString(
							"j2ee.deployment.ejb.merge_dependent_projects");
			mergeDependentButton.setSelection("true".equals(defaultPolicy));
			ignoreDependentButton.setSelection("false".equals(defaultPolicy));
		} else {
			mergeDependentButton.setSelection("true".equals(value));
			ignoreDependentButton.setSelection("false".equals(value));
		}
	}

	/**
	 * The element the properties dialog was opened on, adapted to the IProject whose property is
	 * read and written.
	 */
	protected IProject getProject() {
		return getElement().getAdapter(IProject.class);
	}

}
