/*
 * Builds the first page of the Angular import wizard, where the user picks a root directory, sees
 * a read-only project name, chooses whether to copy into the workspace, picks Node.js and NPM
 * versions, and selects working sets. Each control is bound to a data model property through
 * synchHelper, so user edits land in the shared IDataModel. createTopLevelComposite casts
 * getWizard() to ImportExistingProjectWizard to get its selection, so the page must belong to that
 * wizard. Next is enabled only when the model validates and its terminal command list is
 * non-empty.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.modernweb.angular2.ui.project.IImportAngularProjectDataModelProperties;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public class ImportAngularProjectWizardPage extends DataModelWizardPage
		implements IImportAngularProjectDataModelProperties {

	/**
	 * Disabled in createProjectNameField, so its text only changes through the model binding.
	 */
	Text projectNameField;
	private WorkingSetGroup workingSetGroup;
	private Button copyButton;

	/**
	 * Width hint for the project name text field, in pixels.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	private static final String COPY_INTO_WORKSPACE = "Copy project into workspace";

	public ImportAngularProjectWizardPage(IDataModel model, String pageName) {
		super(model, pageName);
	}

	/**
	 * The four validated properties are the ones bound to the root directory area, name field and
	 * version combos below; COPY_TO_WORKSPACE is not validated.
	 */
	protected String[] getValidationPropertyNames() {
		return new String[] { "IModernwebDataModelProperties.PROJECT_ROOT_DIR",
				"IProjectCreationPropertiesNew.PROJECT_NAME", "INodejsProjectDataModelProperties.NPM_VERSION",
				"INodejsProjectDataModelProperties.NODEJS_VERSION" };
	}

	@Override
	public Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(parent);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"org.eclipse.ui.ide.new_project_wizard_page_context"); //$NON-NLS-1$

		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Project specification group
		Composite projectGroup = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Four columns fit the rows below: the name label spans 1 and its text spans 2, leaving 1
		// free cell, so the copy checkbox, which spans 4, wraps onto its own row.
		layout.numColumns = 4;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ImportAngularProjectRootArea rootDirArea = new ImportAngularProjectRootArea(projectGroup,
				"IModernwebDataModelProperties.PROJECT_ROOT_DIR", synchHelper);
		createProjectNameField(projectGroup, composite.getFont(), "IProjectCreationPropertiesNew.PROJECT_NAME");
		createCopyToWorkspaceCheck(projectGroup);

		// Node.js and NPM version group
		Composite nodeJsSelectionGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		// Two columns pair each label with its combo, giving one row per version.
		layout.numColumns = 2;
		nodeJsSelectionGroup.setLayout(layout);
		nodeJsSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lbl = new Label(nodeJsSelectionGroup, SWT.NONE);
		lbl.setText("Node.js version:");
		Combo nodeCombo = new Combo(nodeJsSelectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nodeCombo);
		// The empty control array binds the combo with no dependent controls.
		synchHelper.synchCombo(nodeCombo, "INodejsProjectDataModelProperties.NODEJS_VERSION", new Control[0]);
		lbl = new Label(nodeJsSelectionGroup, SWT.NONE);
		lbl.setText("NPM version:");
		Combo npmCombo = new Combo(nodeJsSelectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(npmCombo);
		synchHelper.synchCombo(npmCombo, "INodejsProjectDataModelProperties.NPM_VERSION", new Control[0]);

		// working set group
		createWorkingSetGroup(composite,
				((ImportExistingProjectWizard) getWizard()).getSelection(),
				new String[] { "org.eclipse.ui.resourceWorkingSetPage" }); //$NON-NLS-1$

		// Initial focus goes to the root directory area, since choosing a directory comes first.
		rootDirArea.setButtonFocus();
		// Clearing both messages lets the page open without a validation error before the user has
		// entered anything.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		// Applied after all child controls exist, so every one of them gets the dialog font.
		Dialog.applyDialogFont(composite);
		return composite;
	}

	/**
	 * creates the import as copy check button.
	 */
	private void createCopyToWorkspaceCheck(Composite projectGroup) {
		copyButton = new Button(projectGroup, SWT.CHECK);
		copyButton.setText(COPY_INTO_WORKSPACE);
		synchHelper.synchCheckbox(copyButton, "IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE",
				(Control[]) null);
		// Spans all four columns of projectGroup, so the checkbox fills a whole row.
		GridData data = new GridData(SWT.LEFT, SWT.FILL, true, false, 4, 1);
		copyButton.setLayoutData(data);

		// Shows the checkbox unchecked when the page opens.
		copyButton.setSelection(false);
	}

	@Override
	public Image getImage() {
		return AngularUI.getDefault().getImage("images/angular_wiz.png"); //$NON-NLS-1$
	}

	/**
	 * Creates the working set group once and returns the existing one on later calls.
	 */
	public WorkingSetGroup createWorkingSetGroup(Composite composite,
			IStructuredSelection selection,
			String[] supportedWorkingSetTypes) {

		// A second call returns the existing group and ignores its arguments, so no duplicate
		// group is added to the page.
		if (workingSetGroup != null)
			return workingSetGroup;

		workingSetGroup = new WorkingSetGroup(composite, selection,
				supportedWorkingSetTypes);

		return workingSetGroup;
	}

	private final void createProjectNameField(Composite projectGroup, Font font, String propertyName) {
		// new project label
		GridData data = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setLayoutData(data);
		projectLabel.setText(IDEWorkbenchMessages.WizardNewProjectCreationPage_nameLabel);
		projectLabel.setFont(font);

		// new project name entry field
		projectNameField = new Text(projectGroup, SWT.BORDER);
		// Spans two columns and grabs extra horizontal space, so the field stretches with the
		// dialog.
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameField.setLayoutData(data);
		projectNameField.setFont(font);
		projectNameField.setEnabled(false);

		synchHelper.synchText(projectNameField, propertyName, (Control[]) null);
	}

	/**
	 * Requires createTopLevelComposite to have run, since that is where workingSetGroup is
	 * created.
	 */
	public IWorkingSet[] getSelectedWorkingSets() {
		return workingSetGroup.getSelectedWorkingSets();
	}

	@Override
	public boolean canFlipToNextPage() {

		// The terminal commands are read straight from the data model; they are the commands the
		// next page lists.
		List<Command> commands = (List<Command>) model
				.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");

		// For example, a valid model whose command list is empty still returns false, so Next
		// stays disabled until at least one command exists.
		if (!getDataModel().isValid() || commands.isEmpty() || commands.size() == 0)
			return false;

		return true;
	}
}
