package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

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

/**
 * Must be hosted by ImportExistingProjectWizard, because createTopLevelComposite casts getWizard()
 * to it to get the workbench selection. Each control is bound to a data model property through
 * synchHelper.
 */
public class ImportAngularProjectWizardPage extends DataModelWizardPage 
	implements IImportAngularProjectDataModelProperties {
	Text projectNameField;
	private WorkingSetGroup workingSetGroup;
	private Button copyButton; 
	
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	private final static String COPY_INTO_WORKSPACE = "Copy project into workspace";  

	/**
	 * Creates a new project import wizard page.
	 * 
	 * @param model
	 *            the data model backing this page
	 * @param pageName
	 *            the name of this page
	 */
	public ImportAngularProjectWizardPage(IDataModel model, String pageName) {
		super(model, pageName);
	}
	
	/**
	 * These keys must match, character for character, the keys the controls below are bound to.
	 * Otherwise a validation result for that property is not shown on this page.
	 */
	protected String[] getValidationPropertyNames() {
		return new String[]{
				"IModernwebDataModelProperties.PROJECT_ROOT_DIR",
				"IProjectCreationPropertiesNew.PROJECT_NAME",
				"INodejsProjectDataModelProperties.NPM_VERSION",
				"INodejsProjectDataModelProperties.NODEJS_VERSION",
				};
	}	

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage
	 * #createTopLevelComposite(org.eclipse.swt.widgets.Composite)
	 */
	public Composite createTopLevelComposite(Composite parent) {
		// top level group
		Composite composite = new Composite(parent, SWT.NONE);
		// Dialog units come from the parent's font. Call this before building children that are
		// sized in dialog units.
		initializeDialogUnits(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.ui.ide.new_project_wizard_page_context");
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// project specification group
		Composite projectGroup = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The name label takes one column and its field takes two. The copy checkbox spans all
		// four columns.
		layout.numColumns = 4;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// project specification controls
		ImportAngularProjectRootArea rootDirArea = new ImportAngularProjectRootArea(projectGroup, "IModernwebDataModelProperties.PROJECT_ROOT_DIR",  synchHelper
			);

		// new project name entry field
		createProjectNameField(projectGroup, composite.getFont(), "IProjectCreationPropertiesNew.PROJECT_NAME");
		
		createCopyToWorkspaceCheck(projectGroup);
		

		Composite nodeJsSelectionGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		nodeJsSelectionGroup.setLayout(layout);
		nodeJsSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lbl = new Label(nodeJsSelectionGroup, SWT.NONE);
		lbl.setText("Node.js version:");
		Combo nodeCombo = new Combo(nodeJsSelectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nodeCombo);
		// The empty array means no other control follows this combo's state.
		synchHelper.synchCombo(nodeCombo, "INodejsProjectDataModelProperties.NODEJS_VERSION", new Control[0]);

		lbl = new Label(nodeJsSelectionGroup, SWT.NONE);
		lbl.setText("NPM version:");
		Combo npmCombo = new Combo(nodeJsSelectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(npmCombo);
		synchHelper.synchCombo(npmCombo, "INodejsProjectDataModelProperties.NPM_VERSION", new Control[0]);

		// working sets group
		createWorkingSetGroup(
				composite, 
				((ImportExistingProjectWizard)getWizard()).getSelection(), 
				new String[] {"org.eclipse.ui.resourceWorkingSetPage"});
		
		// Runs after every control exists, so the page opens with the root directory button
		// focused.
		rootDirArea.setButtonFocus();
		// The page opens with no error or message, whatever the bound initial values are.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		// Applied last so the dialog font reaches every control created above.
		Dialog.applyDialogFont(composite);
		return composite;
	}

	private void createCopyToWorkspaceCheck(Composite projectGroup) {
	    copyButton = new Button(projectGroup, SWT.CHECK);
	    copyButton.setText(COPY_INTO_WORKSPACE); 
		synchHelper.synchCheckbox(copyButton, IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE,  null);
		GridData data = new GridData(SWT.LEFT, SWT.FILL, true, false, 4, 1);
		copyButton.setLayoutData(data);
        // SWT's setSelection sends no selection event. It only sets the widget, and
        // COPY_TO_WORKSPACE in the model keeps its own value.
        copyButton.setSelection(false);
        
	}


	@Override
	public Image getImage() {
		return Angular2UIPlugin.getDefault().getImage("images/wizban.png");
	}

    /**
     * Creates a working set group that allows to add the new project to a
     * working set, or returns the already created one. The group is configured
     * to work with the given initial selection and the given workingSetTypes. 
     * 
     * @param composite the parent composite
     * @param selection the current workbench selection to determine the initial working set 
     *  selection.
     * @param supportedWorkingSetTypes the working set types that should be supported by the
     *  created working set group
     */    
    public WorkingSetGroup createWorkingSetGroup(Composite composite, IStructuredSelection selection, String[] supportedWorkingSetTypes) {
        // Only the first call creates the group. Later calls return it and ignore their arguments.
        if (workingSetGroup != null) {
            return workingSetGroup;
        }
        workingSetGroup= new WorkingSetGroup(composite, selection, supportedWorkingSetTypes);
        return workingSetGroup;
    } 
	
	/**
	 * Create the project name specification controls.
	 * 
	 * @param projectGroup
	 *            org.eclipse.swt.widgets.Composite
	 * @param font
	 *            org.eclipse.swt.graphics.Font
	 * @param propertyName
	 *            the data model property bound to the name field
	 */
	private final void createProjectNameField(Composite projectGroup, Font font, String propertyName) {
		// new project label
		GridData data = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setLayoutData(data);
		projectLabel.setText(IDEWorkbenchMessages.WizardNewProjectCreationPage_nameLabel);
		projectLabel.setFont(font);

		// new project name entry field
		projectNameField = new Text(projectGroup, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameField.setLayoutData(data);
		projectNameField.setFont(font);
		// The user cannot type here. The text only reflects the bound name property.
		projectNameField.setEnabled(false);
        synchHelper.synchText(projectNameField, propertyName, null);	
	}
	
    public IWorkingSet[] getSelectedWorkingSets() {
    	// Needs the page control to exist first. workingSetGroup stays null until
    	// createTopLevelComposite has run.
    	return workingSetGroup.getSelectedWorkingSets();
    }	


}
