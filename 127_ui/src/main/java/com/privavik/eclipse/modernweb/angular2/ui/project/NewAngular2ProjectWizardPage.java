/*
 * Builds the first page of the new Angular project wizard. The page holds the project name group,
 * editable combos for the Angular CLI, Node.js and npm versions, a checkbox for starting from a
 * bundled template, and a working set group. Each version combo and the checkbox are bound through
 * synchHelper to a data model property, so the model rather than the page holds the chosen values.
 * The wizard can only advance once the model reports that the CLI version list has loaded.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.WorkingSetGroup;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.frameworks.internal.ui.NewProjectGroup;

public class NewAngular2ProjectWizardPage extends DataModelWizardPage {
	/**
	 * Created lazily by createWorkingSetGroup; stays null until the top-level composite has been
	 * built.
	 */
	private WorkingSetGroup workingSetGroup;
	/**
	 * Kept as a field, unlike the other combos, although nothing else in this class reads it.
	 */
	private Combo angularCLICombo;

	public NewAngular2ProjectWizardPage(IDataModel model) {
		// The page name passed to the superclass identifies this page within its wizard.
		super(model, "NewAngularProject");
		setTitle("Create Angular Project");
		setDescription("Create an Angular TypeScript Project using Angular CLI");
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent) {
		// Single-column outer layout, so the project group, the version grid and the working set
		// group stack vertically.
		Composite con = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		con.setLayout(gridLayout);

		new NewProjectGroup(con, getDataModel());
		
		Composite mainComposite = new Composite(con, SWT.NONE);
		// Two-column grid: each label sits to the left of its control.
		mainComposite.setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mainComposite);
		
		Label lbl = new Label(mainComposite, SWT.NONE);
		lbl.setText("Angular CLI version:");
		
		angularCLICombo = new Combo(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(angularCLICombo);
        
        lbl = new Label(mainComposite, SWT.NONE);
        lbl.setText("Node.js version:");
        
        Combo nodeCombo = new Combo(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nodeCombo);
        // Binds the combo to the Node.js version property, so selections are written to the model
        // and model changes appear in the combo.
        synchHelper.synchCombo(nodeCombo, "INodejsProjectDataModelProperties.NODEJS_VERSION", new Control[0]);
        
        lbl = new Label(mainComposite, SWT.NONE);
        lbl.setText("NPM version:");
        
        Combo npmCombo = new Combo(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(npmCombo);
        synchHelper.synchCombo(npmCombo, "INodejsProjectDataModelProperties.NPM_VERSION", new Control[0]);
        
		lbl = new Label(mainComposite, SWT.NONE);
		lbl.setText("Use template:");
		lbl.setToolTipText("Creates a starter Angular project using a custom QuizzManiac template.\nThis template uses Angular 4 and Angular Material, including sample\n components, pages and services.");

		Button templateSwitch = new Button(mainComposite, SWT.CHECK);
		templateSwitch.setToolTipText("Creates a starter Angular project using a custom QuizzManiac template.\nThis template uses Angular 4 and Angular Material, including sample\n components, pages and services.");
		templateSwitch.setText("Initialize project using the QuizzManiac template");
		// The template flag is stored in the data model, where the project creation operation
		// later reads it.
		synchHelper.synchCheckbox(templateSwitch, "IAngular2ProjectDataModelProperties.USE_TEMPLATE", new Control[0]);
		GridDataFactory.fillDefaults().applyTo(templateSwitch);

		// Bound after the checkbox exists because the checkbox is passed as a dependent control of
		// the CLI version property.
		synchHelper.synchCombo(angularCLICombo, "IAngular2ProjectDataModelProperties.CLI_VERSION", new Control[]{templateSwitch});

		
		// Requires the page's wizard to be a NewAngular2ProjectWizard, or the cast fails. The type
		// id limits the group to resource working sets.
		createWorkingSetGroup(con, ((NewAngular2ProjectWizard) getWizard()).getSelection(),
				new String[] { "org.eclipse.ui.resourceWorkingSetPage" });

		return con;
	}
	
    @Override
	protected String[] getValidationPropertyNames() {
		// Properties that the superclass validates to decide page completion: project name, npm
		// version, Node.js version and CLI version.
		return new String[] { "IProjectCreationPropertiesNew.PROJECT_NAME", "INodejsProjectDataModelProperties.NPM_VERSION", "INodejsProjectDataModelProperties.NODEJS_VERSION", "IAngular2ProjectDataModelProperties.CLI_VERSION" };
	}
	
    
	/**
	 * Idempotent: once a group exists, later calls return it and ignore their arguments.
	 */
	public WorkingSetGroup createWorkingSetGroup(Composite composite, IStructuredSelection selection, String[] supportedWorkingSetTypes) {
		if (workingSetGroup != null)
			return workingSetGroup;
		
		workingSetGroup = new WorkingSetGroup(composite, selection, supportedWorkingSetTypes);
		return workingSetGroup;
	}

	public IWorkingSet[] getSelectedWorkingSets() {
		// Returns an empty array instead of null before the controls are created, so callers need
		// no null check.
		return workingSetGroup == null ? new IWorkingSet[0] : workingSetGroup.getSelectedWorkingSets();
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Both the superclass checks and the loaded-versions flag must pass. While the CLI
		// versions are still being fetched, Next stays disabled even if every field validates.
		if (super.canFlipToNextPage() &&
			isCLIVersionsLoaded()) {
			
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCLIVersionsLoaded() {
		// Reads the flag from the superclass's model. Whatever fills in the CLI version list sets
		// this flag.
		return model.getBooleanProperty("CLI_VERSIONS_LOADED"); 
	}

}
