/*
 * Builds the single page of the data source wizard: a four-column grid of text fields for the key,
 * the type and the set-property values, plus two check boxes for auto-commit and read-only. The
 * constructor creates the fields and registers the shared adapter on each. createControl lays the
 * fields out and fills key and type from a new DataSourceConfig. When a config was passed in,
 * createControl then overwrites the fields from it. Only the project/module status feeds
 * validation; typePageDialogFieldChanged recomputes that status and doStatusUpdate reports it. The
 * Browse buttons on type and driver class open a type chooser through
 * typePageChangeControlPressed.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class NewDatasourceWizardPage extends NewEasyStrutsWizardPage {
    
    /**
     * Serves as the wizard page name and as the first argument of each toolTip call on this page.
     */
    protected static String PAGE_NAME = "data-source"; //$NON-NLS-1$

    /**
     * Created at declaration, unlike the other fields, which the constructor creates; its listener
     * and label are still set in the constructor.
     */
    protected StringDialogField key = new StringDialogField();
    /**
     * type and driverClass carry a Browse button, which is handled in
     * typePageChangeControlPressed.
     */
    protected StringButtonDialogField type;    
    protected StringDialogField description;
    
    protected StringButtonDialogField driverClass;
    protected StringDialogField loginTimeout;
    
    protected StringDialogField maxCount; 
    protected StringDialogField minCount;
    protected StringDialogField password;
    protected StringDialogField url;
    protected StringDialogField user;
    
    /**
     * Index 0 is auto-commit and index 1 is read-only; initFromDataSourceConfig relies on this
     * order when it ticks the boxes.
     */
    protected SelectionButtonDialogFieldGroup datasourceAtt;

    /**
     * Non-null only when the page is built with the edit constructor; isEditor() tests exactly
     * this.
     */
    protected DataSourceConfig dataSourceConfig;
    
    /**
     * Construct for the edit use case.
     * @param theDataSourceConfig
     */
    public NewDatasourceWizardPage(DataSourceConfig theDataSourceConfig) {
	    // Field setup comes from the no-arg constructor; the config is stored afterwards and is
	    // read only when createControl runs.
	    this();
	    dataSourceConfig = theDataSourceConfig;
	}
    
    public NewDatasourceWizardPage() {
        super(PAGE_NAME);

        key.setDialogFieldListener(adapter);
        key.setLabelText(Messages.label_key);
        

        // Passing adapter to the constructor makes it the Browse button handler; the next line
        // also makes it the text change listener.
        type = new StringButtonDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.common_label_type);
        type.setButtonLabel(Messages.common_button_browse);
        
        
        description = new StringDialogField();
        description.setDialogFieldListener(adapter);
        description.setLabelText(Messages.label_description);
        
        driverClass = new StringButtonDialogField(adapter);
        driverClass.setDialogFieldListener(adapter);
        driverClass.setLabelText(Messages.label_driver_class);
        driverClass.setButtonLabel(Messages.common_button_browse);
        
        url = new StringDialogField();
        url.setDialogFieldListener(adapter);
        url.setLabelText(Messages.label_url);
        
        user = new StringDialogField();
        user.setDialogFieldListener(adapter);
        user.setLabelText(Messages.label_user);
        
        password = new StringDialogField();
        password.setDialogFieldListener(adapter);
        password.setLabelText(Messages.label_password);

        loginTimeout = new StringDialogField();
        loginTimeout.setDialogFieldListener(adapter);
        loginTimeout.setLabelText(Messages.label_login_time_out);
        
        minCount = new StringDialogField();
        minCount.setDialogFieldListener(adapter);
        minCount.setLabelText(Messages.label_min_count);

        maxCount = new StringDialogField();
        maxCount.setDialogFieldListener(adapter);
        maxCount.setLabelText(Messages.label_max_count);

        // SWT.CHECK gives two independent boxes, and the last argument lays them out in 2 columns.
        datasourceAtt = new SelectionButtonDialogFieldGroup(SWT.CHECK
                , new String[] {Messages.label_auto_commit, Messages.label_read_only} 
                ,2 );
        datasourceAtt.setDialogFieldListener(adapter);
        // The empty label still yields a label control, which createAttControls places in the
        // first column so the boxes line up with the text fields.
        datasourceAtt.setLabelText(""); //$NON-NLS-1$
        
        // Both statuses start as OK StatusInfo objects, so doStatusUpdate has a non-null entry
        // before any field changes.
        moduleNameStatus = new StatusInfo();
        projectModuleNameStatus = new StatusInfo();
    }
    
    /**
     * Only projectModuleNameStatus goes into the array, so the key, type and property fields
     * cannot block the page through this method.
     */
    private void doStatusUpdate() {
        // status of all used components
        IStatus[] status = new IStatus[] {
            projectModuleNameStatus
        };
        // the most severe status will be displayed and the 
        // OK button enabled/disabled.
        updateStatus(status);        
    }
    
    /**
     * Key and type are copied directly; every other field is filled from the set-property of the
     * same name. A property missing from the config leaves its field as it was, which after
     * createControl is empty. setTextWithoutUpdate fills the fields without firing the listener
     * for each one.
     */
    protected void initFromDataSourceConfig(DataSourceConfig theDataSourceConfig) {
        SetPropertyConfig setPropConfig = null;
        key.setTextWithoutUpdate(theDataSourceConfig.getKey());
        type.setTextWithoutUpdate(theDataSourceConfig.getType());
        
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("description");
        if (setPropConfig != null) {
            description.setTextWithoutUpdate(setPropConfig.getValue());
        }
        
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("driverClass");
        if (setPropConfig != null) {
        	driverClass.setTextWithoutUpdate(setPropConfig.getValue());
        }
        
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("loginTimeout");
        if (setPropConfig != null) {
            loginTimeout.setTextWithoutUpdate(setPropConfig.getValue());
        }
        
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("maxCount");
        if (setPropConfig != null) {
            maxCount.setTextWithoutUpdate(setPropConfig.getValue());
        }
        
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("minCount");
        if (setPropConfig != null) {
            minCount.setTextWithoutUpdate(setPropConfig.getValue());
        }
            
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("password");
        if (setPropConfig != null) {
            password.setTextWithoutUpdate(setPropConfig.getValue());
        }
        
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("url");
        if (setPropConfig != null) {
            url.setTextWithoutUpdate(setPropConfig.getValue());
        }

        setPropConfig = theDataSourceConfig.findSetPropertyConfig("user");
        if (setPropConfig != null) {
            user.setTextWithoutUpdate(setPropConfig.getValue());
        }
        // A box is ticked only when the property exists and its lower-cased value is "true", so
        // "TRUE" or "True" tick it, while "yes" or a missing property clears it.
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("autoCommit");
        datasourceAtt.getSelectionButton(0).setSelection((setPropConfig != null 
                ? "true".equals(setPropConfig.getValue().toLowerCase())
                : false));
        setPropConfig = theDataSourceConfig.findSetPropertyConfig("readOnly");
        datasourceAtt.getSelectionButton(1).setSelection((setPropConfig != null
                ? "true".equals(setPropConfig.getValue().toLowerCase())
                : false));
    }
    
    /**
     * The field spans nColumns-1 columns and an empty cell fills the last one; with 4 columns that
     * gives label 1 + text 2 + empty 1 = 4, matching the rows that have buttons.
     */
    protected void createKeyControls(Composite composite, int nColumns) {
        key.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite); 

        toolTip(PAGE_NAME, key, Messages.NewDatasourceWizardPage_tooltip_key);
        LayoutUtil.setWidthHint(key.getTextControl(null), getMaxFieldWidth());
    }
    protected void createDescriptionControls(Composite composite, int nColumns) {
        description.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite);         
        LayoutUtil.setWidthHint(description.getTextControl(null), getMaxFieldWidth());
    }

    protected void createUrlControls(Composite composite, int nColumns) {
        url.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite);         
        LayoutUtil.setWidthHint(url.getTextControl(null), getMaxFieldWidth());
    }
    protected void createUserControls(Composite composite, int nColumns){
        user.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite); 
        LayoutUtil.setWidthHint(user.getTextControl(null), getMaxFieldWidth());        
    }
    protected void createPasswordControls(Composite composite, int nColumns){
        password.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite);         
        LayoutUtil.setWidthHint(password.getTextControl(null), getMaxFieldWidth());
    }
    
    protected void createLoginTimeoutControls(Composite composite, int nColumns){
        loginTimeout.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite);         
        LayoutUtil.setWidthHint(loginTimeout.getTextControl(null), getMaxFieldWidth());
        
    }
    
    protected void createMinCountControls(Composite composite, int nColumns){
        minCount.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite);         
        LayoutUtil.setWidthHint(minCount.getTextControl(null), getMaxFieldWidth());
    }
    protected void createMaxCountControls(Composite composite, int nColumns){
        maxCount.doFillIntoGrid(composite, nColumns-1);
        DialogField.createEmptySpace(composite);         
        LayoutUtil.setWidthHint(maxCount.getTextControl(null), getMaxFieldWidth());
    }

    /**
     * A button field ends in its Browse button, so it takes all nColumns with no filler: label 1 +
     * text 2 + button 1 = 4.
     */
    protected void createDriverClassControls(Composite composite, int nColumns) {        
        driverClass.doFillIntoGrid(composite, nColumns); 
        LayoutUtil.setWidthHint(driverClass.getTextControl(null), getMaxFieldWidth());
    }
    protected void createTypeControls(Composite composite, int nColumns) {
        type.doFillIntoGrid(composite, nColumns);
        toolTip(PAGE_NAME, type, Messages.NewDatasourceWizardPage_tooltip_type);
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());
    } 
    /**
     * The empty label takes column 1, the check box group spans nColumns-2 (2 of 4) and an empty
     * cell fills column 4.
     */
    protected void createAttControls(Composite composite, int nColumns){        
        LayoutUtil.setHorizontalSpan(datasourceAtt.getLabelControl(composite), 1);
        Control control = datasourceAtt.getSelectionButtonsGroup(composite);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = nColumns-2;
        control.setLayoutData(gd);
        DialogField.createEmptySpace(composite);         
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // The version number is rendered as plain text, for example 1 becomes "1", and is passed
        // to both the title and the description.
        String strutsVersion = Integer.toString(getStrutsVersion());
        setTitle( MessageFormat.format(Messages.NewDatasourceWizardPage_dialog_title_struts_datasource_declaration
                , new String[] {strutsVersion}) );
        // The first argument switches between the edit and create wording according to isEditor().
        setDescription(MessageFormat.format(Messages.NewDatasourceWizardPage_dialog_description_create_edit_datasource
                , new String[]{
                (isEditor()
                        ? Messages.NewActionMultipageWizardPage_common_text_edit
                        : Messages.NewActionMultipageWizardPage_common_text_create),strutsVersion}));
        

        // Set before any control is created, so the unit-based sizes below are computed from the
        // parent's font.
        initializeDialogUnits(parent);
        Composite composite= new Composite(parent, SWT.NONE);
        
        // Every create*Controls call below must fill exactly this many columns per row, or the
        // following rows shift.
        int nColumns= 4;  
        GridLayout layout= new GridLayout();
        layout.numColumns= nColumns;
        composite.setLayout(layout);
        
        // pick & choose the wanted UI components
        createProjectModuleNameControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createKeyControls(composite, nColumns);
        createTypeControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createDescriptionControls(composite, nColumns);
        createDriverClassControls(composite, nColumns);
        createUrlControls(composite, nColumns);
        createUserControls(composite, nColumns);
        createPasswordControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createLoginTimeoutControls(composite, nColumns);
        createMinCountControls(composite, nColumns);
        createMaxCountControls(composite, nColumns);
        createAttControls(composite, nColumns);

        // defaults taken from a fresh data source config
        key.setText((new DataSourceConfig()).getKey());
        type.setText( (new DataSourceConfig()).getType() );
        setControl(composite);
        
        // In edit mode the stored config overwrites the key and type defaults set just above,
        // along with any properties it holds.
        if (isEditor()) {
            DataSourceConfig dsConfig = getDataSourceConfig();
            initFromDataSourceConfig(dsConfig);
        }
        description.setFocus();
        // The page is marked incomplete before the first status update runs.
        setPageComplete(false);
        // Reuses the JDT new class wizard help context for this page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context");
        doStatusUpdate();        
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizardPage#init(org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IStructuredSelection iStructuredSelection) {
    }
    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizardPage#isEditor()
     */
    public boolean isEditor() {
        // Edit mode depends only on whether a config was passed to the constructor.
        if (getDataSourceConfig() != null) {
            return true;
        }
        return false;
    }
    /**
     * @return Returns the dataSourceConfig.
     */
    public DataSourceConfig getDataSourceConfig() {
        return dataSourceConfig;
    }
    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizardPage#typePageDialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
     */
    protected void typePageDialogFieldChanged(DialogField field) {
        // Any field change recomputes only the project/module status; the field argument is not
        // consulted.
        projectModuleNameStatus = projectModuleNameChanged();
        doStatusUpdate();
    }
    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizardPage#listAdapterSelectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
     */
    protected void listAdapterSelectionChanged(DialogField field) {
    }
    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizardPage#typePageCustomButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField, int)
     */
    protected void typePageCustomButtonPressed(DialogField field, int index) {
        
    }
    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizardPage#typePageChangeControlPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
     */
    protected void typePageChangeControlPressed(DialogField field) {
        // Each branch tests a different field, so at most one of them acts on a given press.
        if (field == projectModuleName) {    
            chooseStrutsModuleRef(getStrutsVersion());
        }
        if (field == type) {  
            // When chooseType returns null, the type text is left unchanged.
            IType t = chooseType();
            if (t != null) {
                type.setText(t.getFullyQualifiedName());
            }
        }
        
        if (field == driverClass) {    
            // As for type, a null from chooseType leaves the driver class text unchanged.
            IType t = chooseType();
            if (t != null) {
            	driverClass.setText(t.getFullyQualifiedName());
            }
        }

    }

}
